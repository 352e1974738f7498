/*
 * SAX handler that turns a passkey SOAP reply into one AisPasskeyResponse. Text is gathered per
 * element: the buffer is cleared at each start tag, filled by characters and read at the end tag.
 * There six element names map to response fields, and any other name is ignored.
 */
package com.galmevex.pay;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX组件
 */
class PassKeyXmlHandler extends DefaultHandler {

	PassKeyXmlHandler() {
		super();
	}

	/**
	 * Null until startDocument; each new parse starts a fresh result.
	 */
	private AisPasskeyResponse result;
	private StringBuilder buffer;
	public AisPasskeyResponse getResult() {
		return result;
	}
	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		super.characters(ch, start, length);
		buffer.append(ch, start, length);
	}
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		String text = buffer.toString();
		// Names are compared as the exact qName, so a prefixed tag such as ns:code does not match.
		if ("code".equals(qName)) {
			result.setCode(text);
		} else if ("description".equals(qName)) {
			result.setDescription(text);
		} else if ("isSuccess".equals(qName)) {
			// Any text other than true, in any letter case, sets success false; empty text does
			// too.
			boolean success = "true".equalsIgnoreCase(text);
			result.setSuccess(success);
		} else if ("orderRef".equals(qName)) {
			result.setOrderRef(text);
		} else if ("transactionID".equals(qName)) {
			result.setTransactionId(text);
		} else if ("passKey".equals(qName)) {
			result.setPasskey(text);
		}
	}
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		result = new AisPasskeyResponse();
		buffer = new StringBuilder();
	}
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		buffer.setLength(0);
	}
}
