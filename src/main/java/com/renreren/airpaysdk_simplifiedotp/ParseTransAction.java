/*
 * Turns an XML string into a list of Transaction objects by acting as its own SAX handler. The
 * constructor keeps the text, and parse() runs a namespace-aware SAX parser over it with this
 * object as the handler. The parser then calls startElement, characters and endElement in document
 * order. These calls share tempVal for the current element's text and transaction for the record
 * being filled, which joins transactionList when its TRANSACTION tag closes; callers then read
 * getParseTransactionList.
 */
package com.renreren.airpaysdk_simplifiedotp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseTransAction extends DefaultHandler{
	
	/**
	 * One map for the whole parse, keyed by tag name: entries for unlisted tags from every
	 * transaction collect here, and a repeated tag name overwrites the earlier value.
	 */
	Map<String, String> myMap = new HashMap<String, String>();
	String data = "";
	/**
	 * Record currently being filled; a new one is made at each TRANSACTION start tag, and every
	 * setter call in endElement writes into it.
	 */
	Transaction transaction;
	ArrayList<Transaction> transactionList = new ArrayList<Transaction>();
	String tempVal;
	String hello;

	
	/**
	 * Only stores the text, and nothing is parsed until parse() runs; a second parse() appends to
	 * the same transactionList, because the list is never cleared.
	 */
	public ParseTransAction(String data){
		this.data = data;	
	}

	public byte parse() {
		InputStream inputStream = null;
	    try{
	    	// getBytes() with no argument encodes using the platform default charset.
	    	inputStream = new ByteArrayInputStream(data.getBytes());
	    	SAXParserFactory factory = SAXParserFactory.newInstance();
	    if(factory!=null){
	    	// startElement reads the local name, which only a namespace-aware parser fills in.
	    	factory.setNamespaceAware(true);
	    	// Turning these features off keeps the parser from loading outside content that the
	    	// XML refers to.
	    	try {
	    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	} catch (Exception e) {
	    		// not every parser supports these features
	    	}
	    	SAXParser saxParser = factory.newSAXParser();
	    	saxParser.parse(inputStream,this);
	    	}
	    }catch(Exception e){
	    	e.printStackTrace();
	    } finally {
	        if (inputStream != null) {
	            try {
	                inputStream.close();
	            } catch (Exception e) {

	            }
	        }
	    }
	    // The result depends only on the list, not on whether parsing threw. If the XML breaks
	    // after one TRANSACTION has closed, the stack trace is printed and 1 is still returned; a
	    // document with no TRANSACTION gives 0.
	    if(transactionList!=null && transactionList.size()>0)
	    return 1;
	    else
	   return 0;
	}


	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split an element's text into several chunks, so each chunk is added to tempVal,
		// which startElement clears.
		tempVal += new String(ch, start, length);
	}
	
	public ArrayList<Transaction> getParseTransactionList() {
		return transactionList;
	}

	@Override
	public void startElement(String uri, String elementName, String qName, Attributes attributes) throws SAXException {
		tempVal = "";
		// The case-insensitive match means <transaction> also starts a new record; endElement
		// matches every tag name the same way.
		if (elementName.equalsIgnoreCase("TRANSACTION")) {
			transaction = new Transaction();
		}
	}

	@Override
	public void endElement(String uri, String element, String qName) throws SAXException {
		if (element.equalsIgnoreCase("TRANSACTION")) {
			transactionList.add(transaction);
		}

		// tempVal holds the text gathered since the latest start tag, so for <STATUS>OK</STATUS>
		// the value OK is passed to the setter here.
		if (element.equalsIgnoreCase("STATUS")) {
			transaction.setSTATUS(tempVal);
		}
		if (element.equalsIgnoreCase("STATUSMSG")) {
			transaction.setSTATUSMSG(tempVal);
		}
		if (element.equalsIgnoreCase("TXN_MODE")) {
			transaction.setTXN_MODE(tempVal);
		}
		
		if (element.equalsIgnoreCase("TRANSACTIONID")) {
			transaction.setTRANSACTIONID(tempVal);
		}
		if (element.equalsIgnoreCase("TRANSACTIONAMT")) {
			transaction.setTRANSACTIONAMT(tempVal);
		}
		if (element.equalsIgnoreCase("TRANSACTIONSTATUS")) {
			transaction.setTRANSACTIONSTATUS(tempVal);
		}
		if (element.equalsIgnoreCase("MERCHANTTRANSACTIONID")) {
			transaction.setMERCHANTTRANSACTIONID(tempVal);
		}
		if (element.equalsIgnoreCase("MERCHANTPOSTTYPE")) {
			transaction.setMERCHANTPOSTTYPE(tempVal);
		}
		if (element.equalsIgnoreCase("MERCHANTKEY")) {
			transaction.setMERCHANTKEY(tempVal);
		}
		if (element.equalsIgnoreCase("CUSTOMVAR")) {
			transaction.setCUSTOMVAR(tempVal);
		}
		if (element.equalsIgnoreCase("AP_SECUREHASH")) {
			transaction.setSECUREHASH(tempVal);
		}
		if (element.equalsIgnoreCase("TXN_DATE_TIME")) {
			transaction.setTXN_DATE_TIME(tempVal);
		}
		
		if (element.equalsIgnoreCase("TXN_CURRENCY_CODE")) {
			transaction.setTXN_CURRENCY_CODE(tempVal);
		}
		if (element.equalsIgnoreCase("TRANSACTIONVARIANT")) {
			transaction.setTRANSACTIONVARIANT(tempVal);
		}
		if (element.equalsIgnoreCase("CHMOD")) {
			transaction.setCHMOD(tempVal);
		}
		if (element.equalsIgnoreCase("BANKNAME")) {
			transaction.setBANKNAME(tempVal);
		}
		if (element.equalsIgnoreCase("CARDISSUER")) {
			transaction.setCARDISSUER(tempVal);
		}
		if (element.equalsIgnoreCase("FULLNAME")) {
			transaction.setFULLNAME(tempVal);
		}
		if (element.equalsIgnoreCase("EMAIL")) {
			transaction.setEMAIL(tempVal);
		}
		if (element.equalsIgnoreCase("CONTACTNO")) {
			transaction.setCONTACTNO(tempVal);
		}
		if (element.equalsIgnoreCase("MERCHANT_NAME")) {
			transaction.setMERCHANT_NAME(tempVal);
		}
		if (element.equalsIgnoreCase("SETTLEMENT_DATE")) {
			transaction.setSETTLEMENT_DATE(tempVal);
		}
		if (element.equalsIgnoreCase("SURCHARGE")) {
			transaction.setSURCHARGE(tempVal);
		}
		if (element.equalsIgnoreCase("BILLEDAMOUNT")) {
			transaction.setBILLEDAMOUNT(tempVal);
		}
		
		if (element.equalsIgnoreCase("ISRISK")) {
			transaction.setISRISK(tempVal);
		}
		// Any tag not named in this list is stored in myMap under its own name, and the map is
		// passed to the current transaction again after each such tag.
		if (!(element.equalsIgnoreCase("TRANSACTION")) && !(element.equalsIgnoreCase("STATUS")) &&
				!(element.equalsIgnoreCase("STATUSMSG")) && !(element.equalsIgnoreCase("TXN_MODE"))
				&& !(element.equalsIgnoreCase("TRANSACTIONID")) && !(element.equalsIgnoreCase("TRANSACTIONAMT"))
				&& !(element.equalsIgnoreCase("TRANSACTIONSTATUS")) && !(element.equalsIgnoreCase("MERCHANTTRANSACTIONID"))
				&& !(element.equalsIgnoreCase("MERCHANTPOSTTYPE")) && !(element.equalsIgnoreCase("MERCHANTKEY"))
				&& !(element.equalsIgnoreCase("SECUREHASH")) && !(element.equalsIgnoreCase("CUSTOMVAR"))
				&& !(element.equalsIgnoreCase("TXN_DATETIME")) && !(element.equalsIgnoreCase("TXN_CURRENCY_CODE"))
				&& !(element.equalsIgnoreCase("TRANSACTIONVARIANT")) && !(element.equalsIgnoreCase("CHMOD"))
				&& !(element.equalsIgnoreCase("BANKNAME")) && !(element.equalsIgnoreCase("CARDISSUER"))
				&& !(element.equalsIgnoreCase("FULLNAME")) && !(element.equalsIgnoreCase("EMAIL"))
				&& !(element.equalsIgnoreCase("CONTACTNO")) && !(element.equalsIgnoreCase("MERCHANT_NAME"))
				&& !(element.equalsIgnoreCase("SETTLEMENT_DATE"))
				&& !(element.equalsIgnoreCase("SURCHARGE")) && !(element.equalsIgnoreCase("BILLEDAMOUNT"))
				&& !(element.equalsIgnoreCase("ISRISK"))) {
			
			myMap.put(element, tempVal);
			transaction.setMyMap(myMap);
		}
	}

}
