/* Version of the voicemail schema built by VmSchema_*.sql; schema_N_updates.sql brings version N-1 to N. */
insert into vm_dbversion values(1,'voicemail schema');
