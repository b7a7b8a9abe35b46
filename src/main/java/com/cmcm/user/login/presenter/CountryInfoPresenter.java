/*
 * Loads the country list from the countrylist.xml asset and hands out copies of it. The asset is
 * parsed with DOM: the first array element holds one dict per country, and the first three string
 * elements of each dict are read in order as code, name and dial code. ensureLoaded and
 * getCountries both load on demand under the class lock. Each caller gets a clone of the cached
 * list.
 */
package com.cmcm.user.login.presenter;

import com.cmcm.BloodEyeApplication;
import com.cmcm.user.login.view.BO.CountryBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CountryInfoPresenter {
    private static ArrayList<CountryBean> sCountries;
    private static boolean sLoaded;

    public static synchronized void ensureLoaded() {
        synchronized (CountryInfoPresenter.class) {
            if (!sLoaded) {
                loadCountries();
            }
        }
    }

    /**
     * Parser and I/O errors are only printed, and sLoaded is still set, so the cache stays empty
     * and getCountries returns an empty list without trying again.
     */
    private static ArrayList<CountryBean> loadCountries() {
        ArrayList<CountryBean> arrayList;
        synchronized (CountryInfoPresenter.class) {
            sCountries = new ArrayList();
            InputStream inputStream = null;
            try {
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                inputStream = BloodEyeApplication.getInstance().getAssets().open("countrylist.xml");
                NodeList countryList =
                        ((Element) documentBuilder.parse(inputStream)
                                .getDocumentElement().getElementsByTagName("array").item(0)).getElementsByTagName
                                ("dict");
                for (int i = 0; i < countryList.getLength(); i++) {
                    Element curElement = (Element) countryList.item(i);
                    CountryBean curBean = new CountryBean();
                    // Each dict needs at least three string elements; a missing one makes item
                    // return null, and the resulting exception escapes before sLoaded is set.
                    curBean.countryCode = curElement.getElementsByTagName("string").item(0).getTextContent();
                    curBean.countryName = curElement.getElementsByTagName("string").item(1).getTextContent();
                    curBean.dialCode = curElement.getElementsByTagName("string").item(2).getTextContent();
                    sCountries.add(curBean);
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e2) {
                e2.printStackTrace();
            } catch (IOException e3) {
                e3.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
            }
            sLoaded = true;
            // The clone is shallow: adding to or removing from a returned list leaves the cache
            // alone, but its CountryBean objects are shared.
            arrayList = (ArrayList) sCountries.clone();
        }
        return arrayList;
    }

    public static synchronized ArrayList<CountryBean> getCountries() {
        // Reads run under the lock; on a miss it resets the flag and reloads.
        if (!sLoaded || sCountries == null) {
            sLoaded = false;
            return loadCountries();
        }
        return (ArrayList) sCountries.clone();
    }
}
