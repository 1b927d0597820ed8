/*
 * Builds a SOAP 1.1 request text for a Get call and pulls the text of a return element out of a
 * response. envelope and getReturn share no state, so one instance can serve any number of calls.
 */
package com.welvorix.webservice;

import android.util.Log;
import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class SoapObject {



    /**
     * The SOAP request that calls the service's Get with these four arguments.
     */
    public String envelope(int functionid, int funcVersion, String equipNo, String jsonParam) {
        // Only the two String arguments pass through escapeXml, as the int arguments contain no
        // markup characters.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<soap:Envelope\n");
        stringBuffer.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n");
        stringBuffer.append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n");
        stringBuffer.append("xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"");
        stringBuffer.append(">\n");
        stringBuffer.append("<soap:Body>\n");
        stringBuffer.append("<Get " + "xmlns=\"http://webservice.api.mvsp.streamax/\"");
        stringBuffer.append(">\n");
        // xmlns="" takes each arg out of the namespace declared on Get, so arg0 to arg3 are sent
        // as unqualified elements.
        stringBuffer.append("<arg0 xmlns=\"\">");
        stringBuffer.append(functionid);
        stringBuffer.append("</arg0>\n");
        stringBuffer.append("<arg1 xmlns=\"\">");
        stringBuffer.append(funcVersion);
        stringBuffer.append("</arg1>\n");
        stringBuffer.append("<arg2 xmlns=\"\">");
        // A null equipNo or jsonParam stays null after escapeXml and is appended as the four
        // letters null.
        stringBuffer.append(escapeXml(equipNo));
        stringBuffer.append("</arg2>\n");
        stringBuffer.append("<arg3 xmlns=\"\">");
        stringBuffer.append(escapeXml(jsonParam));
        stringBuffer.append("</arg3>\n");
        stringBuffer.append("</Get>\n");
        stringBuffer.append("</soap:Body>\n");
        stringBuffer.append("</soap:Envelope>\n");
        return stringBuffer.toString();
    }

    // Escapes markup characters so the value stays text content of its element
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // & is replaced first so the &lt; and &gt; added after it are not escaped again; "a<b&c"
        // becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public String getReturn(String results) throws Exception {
        String result = "";
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(new StringReader(results));
        // Each start tag whose name equals return is read; if several occur, the last one's text
        // is returned, and if none occurs the result stays the empty string.
        while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
            if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                String name = xmlPullParser.getName();
                if ("return".equals(name)) {
                    // nextText reads the element's text and moves to its end tag; it throws if the
                    // element holds child elements.
                    result = xmlPullParser.nextText();
                }
            }
        }
        Log.d("getReturn: ",result);
        return result;
    }
}
