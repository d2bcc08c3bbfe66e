/*
 * Converts between JAXB-bound objects and XML files on disk; the xml parameter is a file path, not
 * XML text. Both directions log any failure and wrap it in a RuntimeException.
 */
package com.brisarix.utility;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

public class MarshellerUtility {

	static Logger log = Logger.getLogger(MarshellerUtility.class.getName());

	public static <T> T fromXml(Class<T> clazz, String xml) {
		try {
			JAXBContext context = JAXBContext.newInstance(clazz);
			Unmarshaller um = context.createUnmarshaller();
			// The cast is unchecked, so a root element of another type shows up as a
			// ClassCastException in the caller.
			return (T) um.unmarshal(new File(xml));
		} catch (Exception e) {
			log.info(e.getMessage());
			e.printStackTrace();
			throw new RuntimeException("Error interpreting XML response", e);
		}
	}

	public static <T> void toXml(T entity, String xml) throws Exception {
		try {
			JAXBContext ctx = JAXBContext.newInstance(entity.getClass());
			Marshaller marshaller = ctx.createMarshaller();
			marshaller.marshal(entity, new File(xml));
		} catch (Exception e) {
			log.info(e.getMessage());
			throw new RuntimeException("Error interpreting XML response", e);
		}
	}

}
