package com.bradato.util;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.KernelError;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;
import com.thoughtworks.xstream.security.AnyTypePermission;

/**
 * Writes objects as XML and reads them back, through XStream.
 */
public final class XMLSerializer {
    /**
     * A single shared instance, so every caller uses the same XStream set-up.
     */
    private static final XMLSerializer INSTANCE = new XMLSerializer();

    private final XStream xstream = new XStream();

    private XMLSerializer() {
        // XStream refuses to read types it has not been given permission for; this permits every
        // type named in the XML.
        xstream.addPermission(AnyTypePermission.ANY);
    }

    public static XMLSerializer getInstance() {
        return INSTANCE;
    }

    /**
     * @throws BradatoException if the object can't be written
     */
    public String serialize(Object value) throws BradatoException {
        try {
            return xstream.toXML(value);
        } catch (XStreamException e) {
            throw new BradatoException(KernelError.CODE_ERROR, e, "Cannot serialize %s", value.getClass().getName());
        }
    }

    /**
     * @throws ClassNotFoundException if the XML names a class that is not here
     * @throws BradatoException if the XML can't be read
     */
    public Object deserialize(String xml) throws BradatoException, ClassNotFoundException {
        try {
            return xstream.fromXML(xml);
        } catch (CannotResolveClassException e) {
            throw new ClassNotFoundException(e.getMessage(), e);
        } catch (XStreamException e) {
            throw new BradatoException(KernelError.CODE_ERROR, e, "Cannot deserialize the XML");
        }
    }
}
