/* Voicemail configuration: system parameters, caller flow, cascading notification rules. */
CREATE TABLE vm_config (
    parameter text,
    value text
);
CREATE TABLE vm_caller_callflow (
    mailboxid text,
    inputkey text,
    callflowaction smallint,
    transfernumber text
);
CREATE TABLE vm_cascading_config (
    mailboxid text,
    target_id text,
    after_time integer
);
