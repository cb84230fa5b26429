/*
 * Builds small schemas in memory and runs them through SchemaUtils.deploy to pin down which field
 * settings pass and which fail, and with which error code. Each schema goes into a MockSchemaApi,
 * and TestLog prints every message, counts warnings and throws on each reported error. Failing
 * cases catch the BradatoException raised through validate and compare getErrorCode with an
 * expected ConfigurationError or SchemaError value. The two warning tests call deploy directly and
 * assert on the warning count instead.
 */
package com.bradato.util;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.error.ConfigurationError;
import com.bradato.sdk.error.ErrorCode;
import com.bradato.sdk.error.SchemaError;
import com.bradato.sdk.schema.MockSchemaApi;
import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;

import org.junit.Assert;
import org.junit.Test;

public class CheckSchemasTest {

    @Test
    public void testEnumProperty() throws Exception {
        Schema schema = new Schema("default");
        SchemaField field = new SchemaField("content");
        field.addProperty("highlight.method", "offsets");
        field.setIndexed(true);
        schema.addField(field);
        validate(schema);
    }

    @Test
    public void testTextSort() throws Exception {
        Schema schema = new Schema("default");
        SchemaField field = new SchemaField("content", SchemaField.Type.TEXT);
        field.setSort(true);
        schema.addField(field);
        validate(schema);
    }

    @Test
    public void testTextTokenize() throws Exception {
        Schema schema = new Schema("default");
        SchemaField field = new SchemaField("content", SchemaField.Type.TEXT);
        // Assert.fail inside the try throws an AssertionError, which the BradatoException catch
        // does not swallow, so a schema that passes still fails the test.
        field.setTokenized(false);
        schema.addField(field);
        try {
            validate(schema);
            Assert.fail("Expected exception");
        } catch (BradatoException e) {
            Assert.assertEquals(ConfigurationError.FIELD_CONFIGURATION_ERROR, e.getErrorCode());
        }
    }
    @Test
    public void testCircularInclude() throws Exception {
        Schema schema = new Schema("default");
        schema.setDefaultSearchField("a");
        SchemaField a = new SchemaField("a");
        SchemaField b = new SchemaField("b");
        // a includes b and b includes a, a cycle of length two, which deploy must reject with
        // FIELD_CONFIGURATION_ERROR.
        a.addIncludeField("b");
        b.addIncludeField("a");
        schema.addField(a);
        schema.addField(b);
        try {
            validate(schema);
            Assert.fail("Expected exception");
        } catch (BradatoException e) {
            e.printStackTrace();
            Assert.assertEquals(ConfigurationError.FIELD_CONFIGURATION_ERROR, e.getErrorCode());
        }
    }

    @Test
    public void testEnumPropertyFail() throws Exception {
        Schema schema = new Schema("default");
        SchemaField field = new SchemaField("content");
        // 'offset' is one letter short of the accepted 'offsets' and must be rejected as
        // ILLEGAL_PROPERTY_VALUE.
        field.addProperty("highlight.method", "offset");
        field.setIndexed(true);
        schema.addField(field);
        try {
            validate(schema);
            Assert.fail("Expected exception");
        } catch (BradatoException e) {
            Assert.assertEquals(SchemaError.ILLEGAL_PROPERTY_VALUE, e.getErrorCode());
        }
    }

    @Test
    public void testIncludeDynamic() throws Exception {
        Schema schema = new Schema("default");
        schema.addField(new SchemaField("*_s"));
        SchemaField field1 = new SchemaField("content");
        // The include names the pattern '*_s' exactly as it is declared above, and that is
        // accepted.
        field1.addIncludeField("*_s");
        schema.addField(field1);
      
        validate(schema);

    
    }

    @Test
    public void testIncludeDynamicInstance() throws Exception {
        Schema schema = new Schema("default");
        schema.addField(new SchemaField("*_s"));
        SchemaField field1 = new SchemaField("content");
        // Although 'test_s' matches the declared '*_s' pattern, naming it as an include is
        // expected to fail with FIELD_NOT_IN_SCHEMA.
        field1.addIncludeField("test_s");
        schema.addField(field1);
        
        try {
            validate(schema);
            Assert.fail("Expected exception");
        } catch (BradatoException e) {
            Assert.assertEquals(ConfigurationError.FIELD_NOT_IN_SCHEMA, e.getErrorCode());
        }

    
    }

    @Test
    public void testIntegerProperty() throws Exception {
        Schema schema = new Schema("default");
        SchemaField field = new SchemaField("content");
        // A negative integer such as -1 is accepted, while the non-numeric 'ler' in the next test
        // is rejected as ILLEGAL_PROPERTY_VALUE.
        field.addProperty("facet.maxNumBuckets", "-1");
        field.setIndexed(true);
        schema.addField(field);
        validate(schema);
    }

    @Test
    public void testIntegerPropertyFail() throws Exception {
        Schema schema = new Schema("default");
        SchemaField field = new SchemaField("content");
        field.addProperty("facet.maxNumBuckets", "ler");
        field.setIndexed(true);
        schema.addField(field);
        try {
            validate(schema);
            Assert.fail("Expected exception");
        } catch (BradatoException e) {
            Assert.assertEquals(SchemaError.ILLEGAL_PROPERTY_VALUE, e.getErrorCode());
        }
    }

    @Test
    public void testIndexHighlight() throws Exception {
        Schema schema = new Schema("default");
        SchemaField field = new SchemaField("content");
        // 'index' is another accepted highlight.method value alongside 'offsets'.
        field.addProperty("highlight.method", "index");
        field.setIndexed(true);
        schema.addField(field);
        validate(schema);
    }

    @Test
    public void testOffsetsHighlight() throws Exception {
        Schema schema = new Schema("default");
        SchemaField field = new SchemaField("content");
        field.addProperty("highlight.method", "offsets");
        field.setIndexed(true);
        schema.addField(field);
        validate(schema);
    }

    /**
     * Turns the BradatoRuntimeException thrown by TestLog.error back into the checked
     * BradatoException so tests can assert its error code. The schema under test is the first API;
     * the second is empty.
     */
    private TestLog validate(Schema schema) throws BradatoException {
        // A fresh log per call, so warning counts never carry over from an earlier validation.
        TestLog log = new TestLog();
        try {
            SchemaUtils.deploy(log, new MockSchemaApi(schema), new MockSchemaApi());
            return log;
        } catch (BradatoRuntimeException e) {
            throw e.getBradatoException();
        }

    }
    
    /**
     * Listener passed to deploy; error throws instead of recording, so each reported error becomes
     * an exception at the point it is logged.
     */
    private static class TestLog implements StatusListener {
        private int warningCount = 0;
        public int getWarningCount() {
            return warningCount;
        }
        
        @Override
        public void info(String message, Object...args) {
            // message is used as a format string, so a literal '%' without matching args makes
            // String.format throw.
            System.err.println(String.format(message, args));
        }

        @Override
        public void warn(ErrorCode error, String message, Object...args) {
            System.err.println("WARN: " + error + " : " + String.format(message, args));
            // Each warn call adds one, letting tests assert exactly how many warnings a single
            // deploy reported.
            warningCount++;
        }

        @Override
        public void error(ErrorCode error, Throwable e, String message, Object... args) {
            System.err.println("ERROR: "+  error + " : " + String.format(message, args)); 
            // The error code travels with the exception so validate can unwrap a BradatoException
            // whose code the tests compare.
            throw new BradatoRuntimeException(error, e, message, args);
        }
        
    }
    
    @Test
    public void testWarnOnNoDefaultSchema() throws Exception {
        TestLog log = new TestLog();
        try {
            // With a null schema array the first API supplies no schemas; deploy must finish
            // without error and warn exactly once.
            SchemaUtils.deploy(log, new MockSchemaApi((Schema[]) null), new MockSchemaApi());
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after printing, so any exception still fails the test.
            throw e;
        }
        Assert.assertEquals(1, log.getWarningCount());
    }

    @Test
    public void testNoWarningWithDefaultSchema() throws Exception {
        Schema schema = new Schema("default");
        // A schema named default with a single field is enough for deploy to report zero warnings.
        schema.addField("content");
        TestLog log = new TestLog();
        SchemaUtils.deploy(log, new MockSchemaApi(schema), new MockSchemaApi());
        Assert.assertEquals(0, log.getWarningCount());
    }
    
    @Test
    public void testDynamicIncludesPLAT4448() throws BradatoException {
        Schema s = new Schema("default");
        s.setDefaultSearchField("title");
        s.addField("*_s");
        s.addField("title");
        SchemaField textField = s.addField("text");
        // Both 'title' and the '*_s' pattern are declared, so this include set passes the first
        // validation.
        textField.addIncludeField("title", "*_s");
        
        validate(s);
        
        // The same schema object is changed and validated again; '*' is not declared as a field or
        // pattern, so FIELD_NOT_IN_SCHEMA is expected.
        textField.addIncludeField("*");
        try {
            validate(s);
            Assert.fail("should have failed with bad field");
        } catch (BradatoException e) {
            Assert.assertEquals(ConfigurationError.FIELD_NOT_IN_SCHEMA, e.getErrorCode());
        }
        
    }
    
    @Test
    public void testNonSchemaIncludes() throws BradatoException {
        Schema s = new Schema("default");
        s.addField("title");
        SchemaField textField = s.addField("text");
        // 'title' is valid, but the undeclared 'notASchemaField' alone makes deploy fail with
        // FIELD_NOT_IN_SCHEMA.
        textField.addIncludeField("title", "notASchemaField");
        
        try {
            validate(s);
            Assert.fail("Should have failed with field not in schema error.");
        } catch (BradatoException e) {
            Assert.assertEquals(ConfigurationError.FIELD_NOT_IN_SCHEMA, e.getErrorCode());
        }
    }
    
    @Test
    public void testIncludeTwice() throws BradatoException {
        Schema s = new Schema("default");
        s.addField("title");
        SchemaField contentField  = s.addField("content");
        // The same include value is added twice; the expected code is FIELD_CONFIGURATION_ERROR,
        // not FIELD_NOT_IN_SCHEMA, even though 'text' is never declared.
        contentField.addIncludeField("text");
        contentField.addIncludeField("text");
        
        try {
            validate(s);
            Assert.fail("Should have failed with duplicate include-field values");
        } catch (BradatoException e) {
            Assert.assertEquals(ConfigurationError.FIELD_CONFIGURATION_ERROR, e.getErrorCode());
        }
    }


    
}
