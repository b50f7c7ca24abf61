-- Stand-in for Taverna's provenance database (stubs/): a sample for the tables of schema.sql.
-- Run "run-concat" of ConcatWords, which holds the nested workflow Shout, and the older run
-- "run-checksum" of Checksum, whose processor md5 runs two iterations over a list of bytes.
INSERT INTO WORKFLOW VALUES
  ('wf-concat', NULL, 'ConcatWords'),
  ('wf-shout', 'wf-concat', 'Shout'),
  ('wf-checksum', NULL, 'Checksum');

INSERT INTO WORKFLOW_RUN VALUES
  ('run-concat', 'wf-concat', '2026-03-02 10:00:00'),
  ('run-checksum', 'wf-checksum', '2026-03-01 09:30:00');

INSERT INTO PROCESSOR VALUES
  ('pr-concat', 'wf-concat', 'ConcatWords', 'dataflow', TRUE),
  ('pr-join', 'wf-concat', 'join', 'beanshell', FALSE),
  ('pr-shout', 'wf-concat', 'shout', 'dataflow', FALSE),
  ('pr-shout-top', 'wf-shout', 'Shout', 'dataflow', TRUE),
  ('pr-upper', 'wf-shout', 'upper', 'beanshell', FALSE),
  ('pr-checksum', 'wf-checksum', 'Checksum', 'dataflow', TRUE),
  ('pr-md5', 'wf-checksum', 'md5', 'beanshell', FALSE);

INSERT INTO PORT VALUES
  ('pt-concat-words', 'pr-concat', 'words', TRUE, 0),
  ('pt-concat-sentence', 'pr-concat', 'sentence', FALSE, 0),
  ('pt-join-items', 'pr-join', 'items', TRUE, 0),
  ('pt-join-joined', 'pr-join', 'joined', FALSE, 0),
  ('pt-shout-text', 'pr-shout', 'text', TRUE, 0),
  ('pt-shout-loud', 'pr-shout', 'loud', FALSE, 0),
  ('pt-shouttop-text', 'pr-shout-top', 'text', TRUE, 0),
  ('pt-shouttop-loud', 'pr-shout-top', 'loud', FALSE, 0),
  ('pt-upper-in', 'pr-upper', 'in', TRUE, 0),
  ('pt-upper-out', 'pr-upper', 'out', FALSE, 0),
  ('pt-checksum-data', 'pr-checksum', 'data', TRUE, 0),
  ('pt-checksum-digests', 'pr-checksum', 'digests', FALSE, 0),
  ('pt-md5-bytes', 'pr-md5', 'bytes', TRUE, 0),
  ('pt-md5-hash', 'pr-md5', 'hash', FALSE, 1);

INSERT INTO DATALINK VALUES
  ('wf-concat', 'pt-concat-words', 'pt-join-items'),
  ('wf-concat', 'pt-join-joined', 'pt-shout-text'),
  ('wf-concat', 'pt-shout-loud', 'pt-concat-sentence'),
  ('wf-shout', 'pt-shouttop-text', 'pt-upper-in'),
  ('wf-shout', 'pt-upper-out', 'pt-shouttop-loud'),
  ('wf-checksum', 'pt-checksum-data', 'pt-md5-bytes'),
  ('wf-checksum', 'pt-md5-hash', 'pt-checksum-digests');

INSERT INTO REFERENCE_VALUE VALUES
  ('v-words', TRUE, NULL, NULL),
  ('v-hello', FALSE, 'hello', NULL),
  ('v-world', FALSE, 'world', NULL),
  ('v-joined', FALSE, 'hello world', NULL),
  ('v-loud', FALSE, 'HELLO WORLD', NULL),
  ('v-data', TRUE, NULL, NULL),
  ('v-bytes-0', FALSE, NULL, CAST(X'0aff10' AS BLOB)),
  ('v-bytes-1', FALSE, NULL, CAST(X'cafe' AS BLOB)),
  ('v-digests', TRUE, NULL, NULL),
  ('v-hash-0', FALSE, '20368dc3f6cef9f8b962bbd6b116d5e3', NULL),
  ('v-hash-1', FALSE, '944d6ad7900e547fe00b2fcf327987ca', NULL);

INSERT INTO LIST_ELEMENT VALUES
  ('v-words', 0, 'v-hello'),
  ('v-words', 1, 'v-world'),
  ('v-data', 0, 'v-bytes-0'),
  ('v-data', 1, 'v-bytes-1'),
  ('v-digests', 0, 'v-hash-0'),
  ('v-digests', 1, 'v-hash-1');

INSERT INTO PORT_BINDING VALUES
  ('wf-concat', 'pt-concat-words', '[]', 0),
  ('wf-concat', 'pt-join-items', '[]', 0),
  ('wf-concat', 'pt-join-joined', '[]', 0),
  ('wf-concat', 'pt-shout-text', '[]', 0),
  ('wf-concat', 'pt-shout-loud', '[]', 0),
  ('wf-concat', 'pt-concat-sentence', '[]', 0),
  ('wf-shout', 'pt-shouttop-text', '[]', 0),
  ('wf-shout', 'pt-upper-in', '[]', 0),
  ('wf-shout', 'pt-upper-out', '[]', 0),
  ('wf-shout', 'pt-shouttop-loud', '[]', 0),
  ('wf-checksum', 'pt-checksum-data', '[]', 0),
  ('wf-checksum', 'pt-md5-bytes', '[0]', 0),
  ('wf-checksum', 'pt-md5-bytes', '[1]', 1),
  ('wf-checksum', 'pt-md5-hash', '[0]', 0),
  ('wf-checksum', 'pt-md5-hash', '[1]', 1),
  ('wf-checksum', 'pt-checksum-digests', '[]', 0);

INSERT INTO DATA_BINDING VALUES
  ('db-concat-in', 'pt-concat-words', 'v-words'),
  ('db-concat-out', 'pt-concat-sentence', 'v-loud'),
  ('db-join-in', 'pt-join-items', 'v-words'),
  ('db-join-out', 'pt-join-joined', 'v-joined'),
  ('db-shout-in', 'pt-shout-text', 'v-joined'),
  ('db-shout-out', 'pt-shout-loud', 'v-loud'),
  ('db-shouttop-in', 'pt-shouttop-text', 'v-joined'),
  ('db-shouttop-out', 'pt-shouttop-loud', 'v-loud'),
  ('db-upper-in', 'pt-upper-in', 'v-joined'),
  ('db-upper-out', 'pt-upper-out', 'v-loud'),
  ('db-checksum-in', 'pt-checksum-data', 'v-data'),
  ('db-checksum-out', 'pt-checksum-digests', 'v-digests'),
  ('db-md5-0-in', 'pt-md5-bytes', 'v-bytes-0'),
  ('db-md5-0-out', 'pt-md5-hash', 'v-hash-0'),
  ('db-md5-1-in', 'pt-md5-bytes', 'v-bytes-1'),
  ('db-md5-1-out', 'pt-md5-hash', 'v-hash-1');

INSERT INTO PROCESSOR_ENACTMENT VALUES
  ('pe-concat', 'run-concat', 'pr-concat', '[]', '2026-03-02 10:00:00', '2026-03-02 10:00:05', 'db-concat-in', 'db-concat-out'),
  ('pe-join', 'run-concat', 'pr-join', '[]', '2026-03-02 10:00:01', '2026-03-02 10:00:02', 'db-join-in', 'db-join-out'),
  ('pe-shout', 'run-concat', 'pr-shout', '[]', '2026-03-02 10:00:02', '2026-03-02 10:00:04', 'db-shout-in', 'db-shout-out'),
  ('pe-shouttop', 'run-concat', 'pr-shout-top', '[]', '2026-03-02 10:00:02', '2026-03-02 10:00:04', 'db-shouttop-in', 'db-shouttop-out'),
  ('pe-upper', 'run-concat', 'pr-upper', '[]', '2026-03-02 10:00:03', '2026-03-02 10:00:04', 'db-upper-in', 'db-upper-out'),
  ('pe-checksum', 'run-checksum', 'pr-checksum', '[]', '2026-03-01 09:30:00', '2026-03-01 09:30:03', 'db-checksum-in', 'db-checksum-out'),
  ('pe-md5-0', 'run-checksum', 'pr-md5', '[0]', '2026-03-01 09:30:01', '2026-03-01 09:30:02', 'db-md5-0-in', 'db-md5-0-out'),
  ('pe-md5-1', 'run-checksum', 'pr-md5', '[1]', '2026-03-01 09:30:02', '2026-03-01 09:30:03', 'db-md5-1-in', 'db-md5-1-out');
