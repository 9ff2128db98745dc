/*
 * Downloads an XML document by HTTP GET, parses it into a DOM and turns every adtype element and
 * every layout element into an XmlInfo record held in one of two lists. read must succeed before
 * layoutTypes and adTypes return anything, and both hand out copies so callers cannot alter the
 * stored records. The lists are never cleared, so a second read appends to what earlier reads
 * added.
 */
package com.braravia.calendariomenstrual.activities;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlStructure {

    // constantes de LAYOUT/ADS

    public enum XmlType {
        Layout,
        AdType
    }

    /**
     * One record type serves both element kinds. Adtype records set only admob and appnext, layout
     * records only the texts and forceExit, and the other fields keep 0 or null. As a non-static
     * inner class, it needs an enclosing XmlStructure.
     */
    public class XmlInfo {

        public int admob;
        public int appnext;
        public String messageEn;
        public String messageEs;
        public String buttonYesEn;
        public String buttonNoEn;
        public String buttonYesEs;
        public String buttonNoEs;
        public int forceExit;

        /**
         * Field-by-field copy. The strings are shared, but String is immutable, so reassigning a
         * copy's fields never touches the original.
         */
        public XmlInfo clone(){
            XmlInfo x = new XmlInfo();
            x.forceExit = forceExit;
            x.admob = admob;
            x.appnext = appnext;
            x.messageEn = messageEn;
            x.messageEs = messageEs;
            x.buttonYesEn = buttonYesEn;
            x.buttonNoEn = buttonNoEn;
            x.buttonYesEs = buttonYesEs;
            x.buttonNoEs = buttonNoEs;
            return x;
        }

    }

    /**
     * Filled only by _buildStructures, in document order.
     */
    List<XmlInfo> _adtypes = new ArrayList<XmlInfo>();
    List<XmlInfo> _layouttypes = new ArrayList<XmlInfo>();
    XmlInfo _xmlType;

    public XmlStructure(){
    }

    /**
     * Returns true only for status 200 with a document that parsed and whose elements all built;
     * any other status returns false without reading the body. Every exception, whether from
     * networking, parsing, a missing attribute or a non-numeric value, is logged and turned into
     * false. Records added before the failure stay in the lists.
     */
    public boolean read(Context context, String path)
    {
        boolean success = false;

        try
        {
            HttpGet uri = new HttpGet(path);
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse resp = client.execute(uri);
            StatusLine status = resp.getStatusLine();

            if (status.getStatusCode() == 200)
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // no DTDs or external entities in the downloaded document
                try {
                    // Parsers that do not support this feature throw ParserConfigurationException
                    // here. That is ignored, and parsing goes on with only entity expansion turned
                    // off.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(resp.getEntity().getContent());
                _buildStructures(context, doc);
                success = true;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return success;
    }

    void _buildStructures(Context context, Document doc){
        // getElementsByTagName matches at any depth, so nesting does not matter. Adtype elements
        // are collected before layout elements.
        NodeList result = doc.getElementsByTagName("adtype");
        for(int i=0; i<result.getLength(); i++)
        {
            Node node = result.item(i);
            XmlInfo adTypeInfo = _buildXmlInfoAdType(context, node);
            _adtypes.add(adTypeInfo);
        }

        result = doc.getElementsByTagName("layout");
        for(int i=0; i<result.getLength(); i++)
        {
            Node node = result.item(i);
            XmlInfo layoutInfo = _buildXmlInfoLayout(context, node);
            _layouttypes.add(layoutInfo);
        }
    }

    /**
     * A missing attribute makes getNamedItem return null, and the call on it throws
     * NullPointerException. parseInt accepts only integers, so "1" gives 1 while "yes" throws
     * NumberFormatException. read catches both.
     */
    XmlInfo _buildXmlInfoAdType(Context context, Node node)
    {
        NamedNodeMap map = node.getAttributes();
        String admob = map.getNamedItem("admob").getNodeValue();
        String appnext = map.getNamedItem("appnext").getNodeValue();

        XmlInfo info = new XmlInfo();
        info.admob = Integer.parseInt(admob);
        info.appnext = Integer.parseInt(appnext);

        return info;
    }



    /**
     * Needs all seven attributes. The texts are taken as written, and only forceExit is parsed as
     * an integer.
     */
    XmlInfo _buildXmlInfoLayout(Context context, Node node)
    {
        NamedNodeMap map = node.getAttributes();
        String msgEs = map.getNamedItem("messageEs").getNodeValue();
        String msgEn = map.getNamedItem("messageEn").getNodeValue();
        String btnYEn = map.getNamedItem("buttonYesEn").getNodeValue();
        String btnNEn = map.getNamedItem("buttonNoEn").getNodeValue();
        String btnYEs = map.getNamedItem("buttonYesEs").getNodeValue();
        String btnNEs = map.getNamedItem("buttonNoEs").getNodeValue();
        String forceExit = map.getNamedItem("forceExit").getNodeValue();

        XmlInfo info = new XmlInfo();

        info.forceExit = Integer.parseInt(forceExit);
        info.messageEn = msgEn;
        info.messageEs = msgEs;
        info.buttonYesEn = btnYEn;
        info.buttonNoEn = btnNEn;
        info.buttonYesEs = btnYEs;
        info.buttonNoEs = btnNEs;
        return info;
    }

    /**
     * Returns a new list of copies on each call. The list is empty, not null, when nothing was
     * read.
     */
    public List<XmlInfo> layoutTypes(){
        List<XmlInfo> xml = new ArrayList<XmlInfo>();
        for(XmlInfo g : _layouttypes)
            xml.add(g.clone());

        return xml;
    }

    public List<XmlInfo> adTypes(){
        List<XmlInfo> xml = new ArrayList<XmlInfo>();
        for(XmlInfo g : _adtypes)
            xml.add(g.clone());

        return xml;
    }

}
