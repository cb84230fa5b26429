package com.bradato.util.serialization;

import static junit.framework.Assert.assertEquals;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.error.KernelError;
import com.bradato.util.XMLSerializer;

import org.junit.Test;

public class BradatoRuntimeExceptionConverterTest {

    @Test
    public void exceptionWithCause() throws ClassNotFoundException {
        BradatoException ae = new BradatoException(KernelError.UNDELIVERED_MESSAGE,"Foo bar %d", 12);
        BradatoRuntimeException are = new BradatoRuntimeException(ae) ;
        String xml = XMLSerializer.getInstance().serialize(are);
        System.err.println(xml);
        BradatoRuntimeException are2 = (BradatoRuntimeException) XMLSerializer.getInstance().deserialize(xml);
        // Equality after the round trip depends on the wrapped BradatoException, its error code
        // and its formatted message all being preserved.
        assertEquals(are, are2);
    }
}
