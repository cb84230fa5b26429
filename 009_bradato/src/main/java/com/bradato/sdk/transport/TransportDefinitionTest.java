/*
 * Round-trips a transport definition through the shared Jackson mapper: it reads from a file,
 * writes to a string, reads again, and asserts the two objects are equal.
 */
package com.bradato.sdk.transport;

import com.bradato.util.serialization.json.JsonSerializer;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

import junit.framework.Assert;

import org.junit.Test;

public class TransportDefinitionTest {

	@Test
	public void roundtrip() throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper mapper = JsonSerializer.createObjectMapper();
		
		// The path is relative, so the test must run with the module root as its working
		// directory.
		TransportDefinition tdef = mapper.readValue(new File("src/test/resources/transport-def-1.json"), TransportDefinition.class);
		
		String json = mapper.writeValueAsString(tdef);
		
		TransportDefinition tdef2 = mapper.readValue(json, TransportDefinition.class);
		
		Assert.assertEquals(tdef, tdef2);
	}
	
}
