-- Stand-in for Taverna's provenance database (stubs/): the tables that the replacement API in
-- stubs/java reads, designed from what this project asks of it.
CREATE TABLE WORKFLOW (
  workflowId VARCHAR(64) PRIMARY KEY,
  parentWorkflowId VARCHAR(64),
  externalName VARCHAR(255) NOT NULL);

-- One row per run of a top-level workflow.
CREATE TABLE WORKFLOW_RUN (
  runId VARCHAR(64) PRIMARY KEY,
  workflowId VARCHAR(64) NOT NULL,
  runStarted TIMESTAMP NOT NULL);

-- A workflow stands as its own top-level processor, which holds the workflow's ports.
CREATE TABLE PROCESSOR (
  processorId VARCHAR(64) PRIMARY KEY,
  workflowId VARCHAR(64) NOT NULL,
  processorName VARCHAR(255) NOT NULL,
  activityClassName VARCHAR(255) NOT NULL,
  isTopLevel BOOLEAN NOT NULL);

CREATE TABLE PORT (
  portId VARCHAR(64) PRIMARY KEY,
  processorId VARCHAR(64) NOT NULL,
  portName VARCHAR(255) NOT NULL,
  isInputPort BOOLEAN NOT NULL,
  iterationStrategyOrder INT NOT NULL);

CREATE TABLE DATALINK (
  workflowId VARCHAR(64) NOT NULL,
  sourcePortId VARCHAR(64) NOT NULL,
  destinationPortId VARCHAR(64) NOT NULL);

-- A single value holds a string or bytes; a list's elements are in LIST_ELEMENT.
CREATE TABLE REFERENCE_VALUE (
  referenceId VARCHAR(64) PRIMARY KEY,
  isList BOOLEAN NOT NULL,
  stringValue CLOB,
  bytesValue BLOB);

CREATE TABLE LIST_ELEMENT (
  listId VARCHAR(64) NOT NULL,
  elementIndex INT NOT NULL,
  elementId VARCHAR(64) NOT NULL,
  PRIMARY KEY (listId, elementIndex));

-- The values that passed a port, by iteration and position in their collection.
CREATE TABLE PORT_BINDING (
  workflowId VARCHAR(64) NOT NULL,
  portId VARCHAR(64) NOT NULL,
  iteration VARCHAR(64) NOT NULL,
  positionInColl INT NOT NULL);

-- A data binding gives the value of each port of an enactment's inputs or outputs.
CREATE TABLE DATA_BINDING (
  dataBindingId VARCHAR(64) NOT NULL,
  portId VARCHAR(64) NOT NULL,
  referenceId VARCHAR(64) NOT NULL,
  PRIMARY KEY (dataBindingId, portId));

CREATE TABLE PROCESSOR_ENACTMENT (
  enactmentId VARCHAR(64) PRIMARY KEY,
  runId VARCHAR(64) NOT NULL,
  processorId VARCHAR(64) NOT NULL,
  iteration VARCHAR(64) NOT NULL,
  enactmentStarted TIMESTAMP NOT NULL,
  enactmentEnded TIMESTAMP NOT NULL,
  initialInputsDataBindingId VARCHAR(64),
  finalOutputsDataBindingId VARCHAR(64));
