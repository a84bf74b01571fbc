package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.web.webview.components.WidgetComponent;

import java.util.Enumeration;
import java.util.Properties;

import org.apache.tapestry.annotations.Parameter;
import org.apache.tapestry.annotations.Persist;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Component displaying a detailled item in the Chooser tree.
 * 
 * 
 *
 */
public abstract class ChooserTreeDetail extends WidgetComponent {

    private static Logger log = LoggerFactory.getLogger(ChooserTreeDetail.class);

	@Parameter(name = "selectedObject", required = true)
	public abstract Object getSelectedObject();

	@Persist("session")
	public abstract Properties getFinderProperties();

	public abstract void setFinderProperties(Properties finderProperties);

	@Override
	public abstract String getAttribute();

	public abstract void setAttribute(String attribute);



	/**
	 * The selected object is always cast to FinderResult; any other type throws
	 * ClassCastException.
	 */
	public String getDunesIdName() {
		FinderResult fr = (FinderResult) getSelectedObject();

		return fr.getDunesId();
	}

	/**
	 * retrieve display name.
	 * 
	 * @param key
	 * @return
	 */
	public String getAttributeDisplayName(String key) {

		FinderAttribute[] finderAttributes = new FinderAttribute[0];
		String attrDisplayName = null;
		FinderResult fr = (FinderResult) getSelectedObject();
		try {
			// If this lookup fails, finderAttributes stays empty and null is returned.
			finderAttributes = ((IVSOFactoryClient) getWebview().getFactory())
					.getAttributesForType(fr.getType());
		} catch (Exception e) {
            log.debug("Error when trying to get the factory", e);
		}
		for (FinderAttribute attr : finderAttributes) {
			// The last matching attribute wins. Null is returned when no described attribute of
			// type 0 has this name.
			if (attr.isShowInDescription()
					&& attr.getType() == 0
					&& attr.getName().equals(key)) {
				attrDisplayName = attr.getDisplayName();
			}
		}

		return attrDisplayName;
	}


	/**
	 * Breaks a long word into chunks of 31 characters separated by spaces.
	 * 
	 * @param name
	 * @return
	 */
	public String cut(String name) {

		int nameLength = 31;

		// Example: a 70-character word becomes 31 chars, a space, 31 chars, a space, then the 8
		// left over. Words of 31 or fewer chars are returned as they are.
		if (name.length() > nameLength) {

			int mod = name.length() % nameLength;
			String output = "";

			// Integer division already floors, so this runs name.length()/31 times; the remainder
			// is added only on the last pass.
			for (int i = 0; i < java.lang.Math.floor(name.length()/ nameLength); i++) {

				// Exactly one full chunk (lengths 32 to 61): the first chunk, then the remainder.
				// When the length is an exact multiple, the remainder is empty and a trailing
				// space remains.
				if((i==0)&&(i==java.lang.Math.floor(name.length()/nameLength)-1)){
					
					output = output + name.substring(nameLength * i, nameLength * i + nameLength) + " "
							+ name.substring(nameLength * i + nameLength, nameLength * i + nameLength + mod);
					
				}else if(i==0){
					
					output = output + name.substring(nameLength * i, nameLength * i + nameLength);
					
				}else if(i==java.lang.Math.floor(name.length()/nameLength)-1){
				
					output = output + " " + name.substring(nameLength * i, nameLength * i + nameLength) + " "
							+ name.substring(nameLength * i + nameLength, nameLength * i + nameLength + mod);
					
				}else{
					
					output = output + " " + name.substring(nameLength * i, nameLength * i + nameLength);
					
				}
			}

			return output;

		} else {
			return name;
		}
	}

	/**
	 * Returns the value of the displayed attribute with its long words cut.
	 * 
	 * @return
	 */
	public String getCutName() {

		FinderResult fr = (FinderResult) getSelectedObject();

		Properties prop = fr.getProperties();
		String name = prop.getProperty(getAttribute(), "");

		// Each space-separated word is cut on its own, and a trailing space is always appended. A
		// missing property is treated as an empty value.
		String[] splitNames = name.split(" ");

		String completName = "";
		for (int i = 0; i < splitNames.length; i++) {
			completName = completName + cut(splitNames[i]) + " ";
		}

		return completName;
	}

	public Enumeration getKeys() {

		FinderResult fr = (FinderResult) getSelectedObject();
		Properties prop = fr.getProperties();

		return prop.keys();
	}
}
