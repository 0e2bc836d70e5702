-- Tables of the dbclient users (entities, configuration, sites, SMTP, scheduler, GUI, VoiceView) and the
-- notification devices. Applied once by DBSetup.createSchema(); the voicemail engine builds its own.

-- Users and entities
CREATE TABLE users (
    uid text PRIMARY KEY,
    type integer,
    commonname text,
    givenname text,
    surname text,
    displayname text,
    primaryextension text,
    locationid text,
    keypadmapping text,
    lastaccessedtime bigint DEFAULT 0,
    spokenname bytea
);
CREATE TABLE aesop_local_users (
    uid text PRIMARY KEY,
    issupervisor boolean DEFAULT false,
    sitename text
);
-- A supervisor is a designated local user, of other local users only.
CREATE FUNCTION isSupervisor(text) RETURNS boolean AS $$
    SELECT coalesce((SELECT issupervisor FROM aesop_local_users WHERE uid = $1), false)
$$ LANGUAGE sql;
CREATE TABLE supervisor_table (
    uid text REFERENCES aesop_local_users (uid) ON DELETE CASCADE,
    sup_id text REFERENCES aesop_local_users (uid) ON DELETE CASCADE,
    priority integer,
    UNIQUE (uid, sup_id),
    CONSTRAINT not_your_own_supervisor CHECK (uid <> sup_id),
    CONSTRAINT not_a_supervisor CHECK (isSupervisor(sup_id))
);
CREATE FUNCTION getPrimarySupervisor(text) RETURNS text AS $$
    SELECT sup_id FROM supervisor_table WHERE uid = $1 AND priority = 1 ORDER BY sup_id LIMIT 1
$$ LANGUAGE sql;
CREATE TABLE public_dist_list (
    id serial PRIMARY KEY,
    primaryextension text UNIQUE,
    listname text UNIQUE,
    description text,
    keypadmapping text,
    spokenname bytea
);
CREATE TABLE private_dist_list (
    id serial PRIMARY KEY,
    primaryextension text,
    listname text,
    description text,
    owner text,
    keypadmapping text,
    spokenname bytea,
    CONSTRAINT private_dist_list_primaryextension_key UNIQUE (owner, primaryextension),
    CONSTRAINT private_dist_list_listname_key UNIQUE (owner, listname)
);
CREATE TABLE public_relation (
    id integer,
    entity_id text,
    entity_type integer,
    relationship integer
);
CREATE TABLE private_relation (
    id integer,
    entity_id text,
    entity_type integer
);
CREATE TABLE remote_location (
    id text PRIMARY KEY,
    type integer DEFAULT 8192,
    description text DEFAULT '',
    abbreviation text DEFAULT '',
    domain text DEFAULT '',
    phoneprefix text DEFAULT '',
    minextndigits integer DEFAULT 2,
    maxextndigits integer DEFAULT 15,
    outboundencoding integer DEFAULT 1,
    sendspokenname boolean DEFAULT false,
    sendvcard boolean DEFAULT false,
    isenabled boolean DEFAULT false,
    vpimbroadcastid text DEFAULT 'vpim-broadcast',
    callnumoptdigits text DEFAULT '',
    lastaccessedtime bigint DEFAULT 0,
    expirationtime bigint DEFAULT 0,
    spokenname bytea
);
CREATE TABLE local_location (
    id text
);

-- Notification profiles: each new profile gets one device of every type (home, work, cell,
-- numeric pager, text pager, e-mail), each with its voicemail settings.
CREATE TABLE profile_table (
    profile_id serial PRIMARY KEY,
    profile_name text,
    owner_id text
);
CREATE SEQUENCE schedule_seq;
CREATE TABLE schedule_table (
    sched_id integer PRIMARY KEY DEFAULT nextval('schedule_seq'),
    sunday text,
    monday text,
    tuesday text,
    wednesday text,
    thursday text,
    friday text,
    saturday text
);
CREATE TABLE device_table (
    device_id serial PRIMARY KEY,
    profile_id integer REFERENCES profile_table ON DELETE CASCADE,
    device_type integer,
    contact text,
    extra_text text,
    schedule_id integer
);
CREATE TABLE vm_device (
    device_id integer PRIMARY KEY REFERENCES device_table ON DELETE CASCADE,
    enabled boolean DEFAULT false,
    attach_vm boolean DEFAULT false,
    preference text DEFAULT 'U'
);
CREATE FUNCTION add_profile_devices() RETURNS trigger AS $$
BEGIN
    INSERT INTO device_table (profile_id, device_type)
        SELECT NEW.profile_id, t FROM unnest(ARRAY[1, 2, 4, 8, 16, 32]) AS t;
    INSERT INTO vm_device (device_id) SELECT device_id FROM device_table WHERE profile_id = NEW.profile_id;
    RETURN NEW;
END $$ LANGUAGE plpgsql;
CREATE TRIGGER profile_devices AFTER INSERT ON profile_table
    FOR EACH ROW EXECUTE FUNCTION add_profile_devices();

-- A device may be enabled when it has a contact and its owner has notification enabled.
CREATE FUNCTION allow_device_enable(integer) RETURNS boolean AS $$
BEGIN
    RETURN EXISTS (SELECT 1 FROM device_table d, profile_table p, vm_mbxusers m
        WHERE d.device_id = $1 AND p.profile_id = d.profile_id AND coalesce(d.contact, '') <> ''
        AND m.owner AND split_part(m.userdn, '/', 5) = p.owner_id AND m.msgnotif_enabled);
END $$ LANGUAGE plpgsql;

-- The devices of an owner's voicemail profile to notify now: enabled, with a contact, taking this
-- priority ('U' urgent, 'A' all), scheduled for this day (1 = Sunday) and half-hour slot (1..48),
-- and for phones and pagers allowed by the restriction table (none when empty).
CREATE FUNCTION getDevicesToNotify(text, integer, integer, text, text)
        RETURNS TABLE (device_id integer, device_type integer, contact text) AS $$
BEGIN
    RETURN QUERY SELECT d.device_id, d.device_type, d.contact
        FROM device_table d, vm_device v, profile_table p
        WHERE v.device_id = d.device_id AND p.profile_id = d.profile_id
        AND p.owner_id = $1 AND p.profile_name = 'vm-notif-profile'
        AND v.enabled AND coalesce(d.contact, '') <> ''
        AND ($4 = 'U' OR v.preference = 'A')
        AND substr(coalesce((SELECT (ARRAY[s.sunday, s.monday, s.tuesday, s.wednesday, s.thursday,
                s.friday, s.saturday])[$2] FROM schedule_table s WHERE s.sched_id = d.schedule_id),
            'IIIIIIIIIIIIIIIIAAAAAAAAAAAAAAAAAAIIIIIIIIIIIIII'), $3, 1) = 'A'
        AND ($5 = '' OR d.device_type >= 16 OR numberAllowed(d.contact, $5))
        ORDER BY d.device_type;
END $$ LANGUAGE plpgsql;

-- Configuration
CREATE TABLE system_config (
    parameter text,
    value text
);
CREATE TABLE sysparam (
    lrucache integer,
    usertableinitialized boolean,
    smtpserver text[],
    smtpport text[],
    smtpauthreqd boolean[],
    smtpcredentials text[]
);
INSERT INTO sysparam (lrucache, usertableinitialized) VALUES (1, false);
CREATE TABLE fax_print_numbers (
    sitename text,
    printnumber text
);
CREATE TABLE fax_inbound_gateways (
    hostname text
);
CREATE TABLE restriction_table (
    restriction_id serial UNIQUE,
    name text PRIMARY KEY,
    mindigits integer,
    maxdigits integer
);
CREATE TABLE restriction_dial_string_table (
    restriction_id integer REFERENCES restriction_table (restriction_id) ON DELETE CASCADE,
    preference integer,
    pattern text,
    allowed boolean
);
INSERT INTO restriction_table (name, mindigits, maxdigits) VALUES ('msg-notification', 1, 30);
INSERT INTO restriction_dial_string_table SELECT restriction_id, 1, '%', true FROM restriction_table;
-- Every new restriction table starts with its default dial string "*" (allowed).
CREATE FUNCTION add_default_dial_string() RETURNS trigger AS $$
BEGIN
    INSERT INTO restriction_dial_string_table VALUES (NEW.restriction_id, 1, '%', true);
    RETURN NEW;
END $$ LANGUAGE plpgsql;
CREATE TRIGGER restriction_default_dial_string AFTER INSERT ON restriction_table
    FOR EACH ROW EXECUTE FUNCTION add_default_dial_string();
-- A number is allowed when its length is within the table's digits and the first dial string
-- (by preference) whose pattern it matches allows it.
CREATE FUNCTION numberAllowed(text, text) RETURNS boolean AS $$
    SELECT coalesce((SELECT d.allowed FROM restriction_table r, restriction_dial_string_table d
        WHERE r.name = $2 AND d.restriction_id = r.restriction_id
        AND length($1) BETWEEN r.mindigits AND r.maxdigits AND $1 LIKE d.pattern
        ORDER BY d.preference LIMIT 1), false)
$$ LANGUAGE sql;
CREATE TABLE site (
    name text PRIMARY KEY,
    description text DEFAULT '',
    hostname text DEFAULT '',
    webcredentials text DEFAULT '',
    xmlcredentials text DEFAULT '',
    pacredentials text DEFAULT ''
);
INSERT INTO site VALUES ('local', '', '', '', '', '');
CREATE TABLE smtp_job (
    jobid serial PRIMARY KEY,
    sender text,
    recipients bytea,
    sendtime bigint,
    queuedtime bigint,
    retrycount integer,
    type integer,
    urgent boolean,
    msginfo text
);
CREATE TABLE scheduled_task (
    task_id text PRIMARY KEY,
    class_name text,
    task bytea
);
CREATE TABLE scheduler_notification (
    schedule_id text,
    class_name text,
    trigger integer,
    target text
);
CREATE TABLE gui_parameters (
    parameter text,
    value text
);
-- A new system waits for the initialization wizard.
INSERT INTO gui_parameters VALUES ('applmode', 'NONE');
CREATE TABLE vui_config (
    parameter text,
    value text
);

-- The voicemail engine connects as its own role.
GRANT ALL ON ALL TABLES IN SCHEMA public TO PUBLIC;
GRANT ALL ON ALL SEQUENCES IN SCHEMA public TO PUBLIC;
