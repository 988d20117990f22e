/*
 * Collects promotion entries from two remote XML documents through SAX callbacks into public
 * fields that PromoWall reads. The constructor joins resource strings into the two document URLs.
 * parseXML then runs one parser over the list document and then the featured-app document, with
 * this object as handler. startElement captures the attributes of each app or oneApp element and
 * endElement commits them, dropping any entry whose store link mentions this app's own package.
 * parseXML ends by throwing when no app entry was kept.
 */
package com.alrerex.pfsingleportrait.promotion;

import android.content.Context;

import com.alrerex.pfsingleportrait.R;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class PromoWallParser extends DefaultHandler {

    // The path location of the server.
    String SERVER_ADDRESS_PREFIX = "";

    // Cross promotion database info
    String serverXMLLocation = "";
    String oneAppPromoLocation = "";
    Context context;

    // Values of the listed applications.
    public ArrayList<String> appTitles = new ArrayList<String>();
    /**
     * appTitles and these three lists are appended together in endElement, so index i in each one
     * describes the same app.
     */
    public ArrayList<String> appCategories = new ArrayList<String>();
    public ArrayList<String> appIconLinks = new ArrayList<String>();
    public ArrayList<String> appMarketLinks = new ArrayList<String>();

    boolean samePackageNameFound = false;

    // This parameters holds the values of each application
    String title;
    /**
     * Holders for the app element being parsed; startElement fills them and endElement copies them
     * into the lists.
     */
    String icon;
    String category;
    String marketLink;

    // One app promo variables
    public String onePromoGraphic;
    public String oneTitle;
    public String oneMarketLink;
    /**
     * 1 means the featured entry was parsed and does not point at this app; 0 otherwise.
     */
    public int oneAppExists = 0;
    public int sizeOfLists = 0;

    public PromoWallParser(Context context) {
        this.context = context;

        SERVER_ADDRESS_PREFIX = context.getString(R.string.cross_promotion_link);

        // File.separator is "/" on Android, so each URL is prefix + directory + "/" + file name.
        serverXMLLocation = SERVER_ADDRESS_PREFIX
                + context.getString(R.string.cross_promotion_directory)
                + File.separator
                + context.getString(R.string.cross_promotion_xml);

        oneAppPromoLocation = SERVER_ADDRESS_PREFIX
                + context.getString(R.string.one_app_promo_directory)
                + File.separator
                + context.getString(R.string.one_app_promo_xml);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Tag names are matched on qName ignoring case; missing attributes become empty strings so
        // endElement can call toLowerCase on them.
        if (qName.equalsIgnoreCase("app")) {
            icon = (attributes.getValue("gameIconLink") != null) ? attributes
                    .getValue("gameIconLink")
                    : "";
            marketLink = (attributes.getValue("googlePlayLink") != null) ? attributes
                    .getValue("googlePlayLink")
                    : "";
            category = (attributes.getValue("template") != null) ? attributes
                    .getValue("template")
                    : "";
            title = (attributes.getValue("title") != null) ? attributes
                    .getValue("title") : "";
        }

        // The featured entry has its own fields, and a second oneApp element overwrites the first.
        if (qName.equalsIgnoreCase("oneApp")) {
            onePromoGraphic = (attributes.getValue("promoGraphic") != null) ? attributes
                    .getValue("promoGraphic")
                    : "";
            oneMarketLink = (attributes.getValue("googlePlayLink") != null) ? attributes
                    .getValue("googlePlayLink")
                    : "";
            oneTitle = (attributes.getValue("title") != null) ? attributes
                    .getValue("title") : "";
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        // An entry is kept unless its lowercased market link contains the lowercased package name;
        // a kept entry goes into all four lists and raises sizeOfLists by one.
        if (qName.equalsIgnoreCase("app")) {
            // Check if the current apps being parsed has the same package name
            // as the one that
            // is running.

            if (!marketLink.toLowerCase().contains(
                    context.getPackageName().toLowerCase())) {
                appTitles.add(title);
                appIconLinks.add(icon);
                appMarketLinks.add(marketLink);
                appCategories.add(category);
                sizeOfLists++;
            } else
                samePackageNameFound = true;
        } else if (qName.equalsIgnoreCase("oneApp")) {
            if (!oneMarketLink.toLowerCase().contains(
                    context.getPackageName().toLowerCase()))
                oneAppExists = 1;
            else
                oneAppExists = 0;
        }
    }

    // Parse the xml
    public synchronized void parseXML() throws Exception {
        // The SAX1 parser from getParser is wrapped in a ParserAdapter so this DefaultHandler can
        // receive ContentHandler calls with qualified names.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        ParserAdapter pa = new ParserAdapter(sp.getParser());
        pa.setContentHandler(this);
        // External entities are never loaded
        pa.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Every external entity resolves to empty input, so the parser reads nothing
                // beyond the two documents.
                return new InputSource(new StringReader(""));
            }
        });

        // Parse 1st xml regarding the general promo
        try (InputStream in = new URL(serverXMLLocation).openStream()) {
            // The stream is declared UTF-8 rather than left to detection; try-with-resources
            // closes it even when parsing throws.
            InputSource inSource = new InputSource(in);
            inSource.setEncoding("UTF-8");

            // Failures here are swallowed: fetch or parse errors keep whatever entries were
            // committed before the error, and the size check below catches an empty result.
            pa.parse(inSource);
        } catch (Exception e) {
        }

        // Parse 2nd xml regarding the one app promo
        try (InputStream inOne = new URL(oneAppPromoLocation).openStream()) {
            InputSource inSourceOne = new InputSource(inOne);
            inSourceOne.setEncoding("UTF-8");

            pa.parse(inSourceOne);
        } catch (Exception e) {
            // A missing or broken featured document clears oneAppExists, even if a oneApp element
            // had already set it earlier in the same document.
            oneAppExists = 0;
        }

        // Example: if the list document fails but the featured one parses, sizeOfLists is 0 and
        // this throws, so PromoWall shows the empty text and no featured app.
        if (sizeOfLists == 0)
            throw new Exception();
    }
}
