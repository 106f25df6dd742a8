package com.elvania.and.common.service;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.elvania.and.common.vo.ResponseVO;
import com.elvania.and.common.vo.RowVO;

/**
 * Reads a server reply into a ResponseVO:
 * <pre>
 * &lt;response&gt;
 *   &lt;error code="3"&gt;message&lt;/error&gt;
 *   &lt;table&gt;&lt;row&gt;&lt;col name="status"&gt;Y&lt;/col&gt;...&lt;/row&gt;...&lt;/table&gt;
 * &lt;/response&gt;
 * </pre>
 * Each row becomes a RowVO of the response's table, each col a column named by its name
 * attribute; each error is added with its text and its code attribute (0 when absent).
 */
public class PMLSAXParser extends DefaultHandler {

	private InputStream inputStream;
	private ResponseVO responseVO;

	private RowVO rowVO;
	private String colName;
	private StringBuilder text = new StringBuilder();

	public PMLSAXParser(InputStream inputStream, ResponseVO responseVO) {
		this.inputStream = inputStream;
		this.responseVO = responseVO;
	}

	public void parseDocument() throws SAXException, ParserConfigurationException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		parser.parse(inputStream, this);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		text.setLength(0);
		if ("row".equals(qName)) {
			rowVO = new RowVO();
			responseVO.getTable().addRow(rowVO);
		} else if ("col".equals(qName)) {
			colName = attributes.getValue("name");
		} else if ("error".equals(qName)) {
			String code = attributes.getValue("code");
			responseVO.setErrorCode(code == null ? 0 : Integer.parseInt(code));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("col".equals(qName)) {
			rowVO.addColVal(colName, text.toString());
			colName = null;
		} else if ("row".equals(qName)) {
			rowVO = null;
		} else if ("error".equals(qName)) {
			responseVO.addError(text.toString());
		}
		text.setLength(0);
	}
}
