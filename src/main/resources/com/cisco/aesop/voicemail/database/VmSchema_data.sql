/* Voicemail data: mailboxes, their users, messages, greetings, jobs and notification queues. */
/* Audio is kept in large objects; the oid columns name them. */
CREATE SEQUENCE vm_message_uid_seq;
CREATE TABLE vm_message (
    messageid text PRIMARY KEY,
    messagetype integer,
    usecount integer DEFAULT 0,
    sender text,
    urgent boolean DEFAULT false,
    private boolean DEFAULT false,
    messagelength integer DEFAULT 0,
    messagesize integer DEFAULT 0,
    messagetime bigint,
    attachedmsgid text,
    messageoid integer,
    utctime text,
    endtime bigint DEFAULT 0,
    receivetime bigint DEFAULT 0,
    ndrreason integer DEFAULT 0,
    starttime bigint DEFAULT 0,
    mwion boolean DEFAULT false,
    totalmessagelength integer DEFAULT 0,
    callerphonenumber text,
    callername text,
    uid integer DEFAULT nextval('vm_message_uid_seq')
);
CREATE TABLE vm_mailbox (
    mailboxid text PRIMARY KEY,
    mailboxtype integer,
    description text,
    mailboxsize integer,
    messagesize integer,
    tutorial boolean,
    totalmessagetime integer DEFAULT 0,
    messageexpirytime integer,
    enabled boolean DEFAULT true,
    orphanedtime bigint DEFAULT 0,
    lastaccessed bigint DEFAULT 0,
    mailboxflag integer DEFAULT 0,
    faxenabled boolean DEFAULT false,
    pinlesslogin integer DEFAULT 0,
    uidvalidity integer DEFAULT 1
);
CREATE TABLE vm_mbxusers (
    mailboxid text,
    userdn text,
    owner boolean,
    msgnotif_profile text,
    msgnotif_enabled boolean DEFAULT false
);
/* A mailbox owner gets the notification profile its row names, with its devices, when it has none. */
CREATE RULE owner_profile AS ON INSERT TO vm_mbxusers WHERE NEW.owner AND NEW.msgnotif_profile IS NOT NULL AND NOT EXISTS (SELECT 1 FROM profile_table p WHERE p.profile_name = NEW.msgnotif_profile AND p.owner_id = split_part(NEW.userdn, '/', 5)) DO ALSO INSERT INTO profile_table (profile_name, owner_id) VALUES (NEW.msgnotif_profile, split_part(NEW.userdn, '/', 5));
CREATE TABLE vm_usermsg (
    mailboxid text,
    messageid text,
    state integer,
    storetime bigint,
    recent boolean DEFAULT true,
    answered boolean DEFAULT false,
    flagged boolean DEFAULT false,
    folder integer DEFAULT 1
);
CREATE TABLE vm_greeting (
    greetingid text,
    greetingtype integer,
    messagelength integer DEFAULT 0,
    messagesize integer DEFAULT 0,
    greetingoid integer DEFAULT 0,
    mailboxid text,
    enabledtilltime bigint DEFAULT 0,
    recordingtype integer DEFAULT 0,
    srsvgreetingobjectid text
);
CREATE TABLE vm_bcst_heard (
    messageid text,
    mailboxid text
);
CREATE TABLE vm_job (
    jobid serial PRIMARY KEY,
    messageid text,
    recipients bytea,
    localdomain text,
    localphoneprefix text,
    hasspokenname boolean,
    taskid bigint
);
CREATE TABLE vm_future_msg_job (
    messageid text,
    recipients text,
    starttime bigint,
    jobtype integer
);
CREATE TABLE cascading_queue (
    owner_id text,
    target_id text,
    uid integer,
    cascade_time bigint
);
CREATE TABLE outcall_phone_job (
    owner_id text,
    device_id integer,
    nextsendtime bigint,
    retrycount integer DEFAULT 0,
    target_id text,
    notif_type integer
);
CREATE TABLE outcall_email_job (
    owner_id text,
    device_id integer,
    nextsendtime bigint,
    uid integer,
    retrycount integer DEFAULT 0,
    target_id text
);
