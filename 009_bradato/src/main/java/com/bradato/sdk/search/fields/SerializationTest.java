/*
 * Parameterized over the (expected, value) pairs FieldExpressionTest supplies, it puts each
 * expression into a QueryRequest as a field, sort, score function, row filter and group-by filter.
 * It then round-trips the expression alone through XMLSerializer and checks the bean contract.
 */
package com.bradato.sdk.search.fields;

import com.bradato.AbstractKernelTest;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.Sort;
import com.bradato.util.XMLSerializer;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * Tests the XML serialization of field expressions
 */
@RunWith(Parameterized.class)
public class SerializationTest extends FieldExpressionTest {
    private static final XMLSerializer serializer = XMLSerializer.getInstance();

    /**
     * Being static, the set collects expression classes across every parameterized run, each class
     * once.
     */
    private static final Set<Class<?>> enumNullCheck = new HashSet<Class<?>>();
    
    public SerializationTest(FieldExpression expected, String value) {
        super(expected, value);
    }
    
    public void testSerialization(FieldExpression value) throws Exception {
        QueryRequest request = new QueryRequest("*:*");
        request.addField(value);
        request.addSort(value, Sort.SortOrder.ASCENDING);
        request.addScoreFunction(value);
        request.setRowFilter(value);
        request.setGroupByFilter(value);
        if (!enumNullCheck.contains(value.getClass())) {
            enumNullCheck.add(value.getClass());
        }
        
        String xml = serializer.serialize(value);
        // The deserialized expression must equal the one serialized.
        Assert.assertEquals(value, serializer.deserialize(xml));
        //check the bean contract
        AbstractKernelTest.assertBean(value);
    }
}
