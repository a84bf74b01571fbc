/*
 * Converts serializable objects to and from Base64 text using Java serialization. toString writes
 * the object with an ObjectOutputStream and Base64-encodes the bytes. toObject reverses this
 * through LocalObjectInputStream, which looks up each class only through the class loaders of the
 * modules known to the ModulesFactory. Decoding failures, I/O errors and unknown classes are all
 * wrapped in a ConvertorException.
 */
package ch.dunes.vso.sdk;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.type.Convertor;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Collection;

import org.apache.commons.codec.binary.Base64;

public class POJOConvertor implements Convertor {

    private ModulesFactory moduleFactory;

    public POJOConvertor(ModulesFactory factory) {
        moduleFactory = factory;
    }

    @Override
    public Object toObject(String str, IObjectFactory of, ConvertorContext context) throws ConvertorException {
        if (str != null) {
            try {
                byte[] datas = Base64.decodeBase64(str);

                // A null decode result is reported as bad data instead of being handed to the
                // object stream.
                if (datas == null)
                    throw new ConvertorException("Bad POJO datas");

                ByteArrayInputStream in = new ByteArrayInputStream(datas);
                ObjectInputStream objectInput = new LocalObjectInputStream(in);

                // Classes named in the stream are resolved by LocalObjectInputStream.resolveClass,
                // not by the default lookup.
                return objectInput.readObject();
            } catch (NumberFormatException e) {
                throw new ConvertorException("Bad Base64 file format", e);
            } catch (IOException e) {
                throw new ConvertorException("Unable to re-create object from datas", e);
            } catch (ClassNotFoundException e) {
                throw new ConvertorException("Missing class to decode object", e);
            }
        } else {
            // A null string maps straight to a null object without touching the decoder.
            return null;
        }
    }

    @Override
    public void toString(StringBuffer stringBuffer, Object obj, ConvertorContext context) throws ConvertorException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Java serialization writes a null obj as a null marker, so toObject reads it back as
            // null.
            ObjectOutputStream objectStream = new ObjectOutputStream(out);

            objectStream.writeObject(obj);
            objectStream.flush();
            out.flush();

            String encoded = Base64.encodeBase64String(out.toByteArray());

            stringBuffer.append(encoded);
        } catch (IOException e) {
            throw new ConvertorException("Unable to serialize object of class : " + obj.getClass().getName(), e);
        }
    }

    /**
     * Declared as an inner, non-static class so resolveClass can reach the enclosing convertor's
     * moduleFactory.
     */
    public class LocalObjectInputStream extends ObjectInputStream {

        public LocalObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc)
                throws IOException, ClassNotFoundException {

            // The module list is fetched again on every class lookup, so modules loaded after the
            // convertor was built are still searched.
            Collection<SDKModuleDescription> modules = moduleFactory.getModules().values();
            String className = desc.getName();

            // resolve the class through the class loaders of the loaded modules
            for (SDKModuleDescription md : modules) {
                Class clazz = null;
                try {
                    clazz = Class.forName(className, false, md.getClassLoader());
                } catch (ClassNotFoundException ex) {
                    IgnoredException.ignore(ex);
                }
                if (clazz != null) {
                    return clazz;
                }
            }
            // Also reached when no modules are registered. toObject reports this as "Missing class
            // to decode object".
            throw new ClassNotFoundException(className);
        }
    }
}
