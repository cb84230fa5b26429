/*
 * Manual check that reads a large text file from a fixed local path and parses it into a
 * TokenList. It then sleeps in a loop that never exits, so the process stays up with the parsed
 * tokens still referenced until it is stopped by hand.
 */
package com.bradato.sdk.token;

import com.bradato.junit.runners.TestCategories;
import com.bradato.junit.runners.TestCategory;
import com.bradato.util.parser.TokenListParser;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class LargeTokenTest {

	@TestCategories(TestCategory.MANUAL)
	@Test
	public void test() throws Exception {
		System.err.println("LOADING");
		TokenSink tokens = new TokenList();
		TokenListParser.parse(new String(Files.readAllBytes(Paths.get("/home/tester/1-cdets-doc.txt")), "UTF-8").trim(), tokens);
		System.err.println("SLEEPING");
		while (true) {
			Thread.sleep(1000);
		}
	}
	
}
