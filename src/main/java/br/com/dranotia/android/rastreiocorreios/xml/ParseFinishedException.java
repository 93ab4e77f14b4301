/*
 * Thrown by HTMLCorreiosCEPHandler to stop a SAX parse early, once the data it needs has been
 * read.
 */
package br.com.dranotia.android.rastreiocorreios.xml;

import org.xml.sax.SAXException;

public class ParseFinishedException extends SAXException{

}
