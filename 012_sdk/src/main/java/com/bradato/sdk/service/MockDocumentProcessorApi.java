package com.bradato.sdk.service;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.DocumentProcessorApi;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.test.MockDocumentProcessingWorkflow;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of the DocumentProcessorApi 
 * 
 *
 */
public class MockDocumentProcessorApi implements DocumentProcessorApi {
	
	/**
	 * Static, so registrations are shared by every instance and persist across tests until
	 * overwritten.
	 */
	private static Map<String, MockDocumentProcessingWorkflow> workflows = new HashMap<>();
	
	/**
	 * Registers the specified workflow.  This is similar to how the ingestApi works.  You can push IngestDocuments
	 * into a  specific workflow name!
	 * 
	 * @param name the workflow name
	 * @param workflow the workflow to run for that name
	 */
	public static void registerWorkflow(String name, MockDocumentProcessingWorkflow workflow) {
		workflows.put(name, workflow);
	}

	/**
	 * Just calls the workflow that was specified via the registerWorkflow method, if any
	 */
	public IngestDocument process(IngestDocument doc, String workflowName) throws BradatoException {
		// An unregistered name, including null, leaves the document unchanged.
		MockDocumentProcessingWorkflow workflow = workflows.get(workflowName);
		if (workflow != null) {
			workflow.process(doc);
		}
		return doc;
	}


}
