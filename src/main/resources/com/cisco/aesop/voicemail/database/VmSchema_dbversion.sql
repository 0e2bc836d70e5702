/* The schema version the database holds; DbVersion.sql names the version these files build. */
CREATE TABLE vm_dbversion (
    dbversion integer,
    description text
);
