package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.StringRepresentation;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.fileattachment.MimeAttachment;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.SecureStringConvertor;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.type.qualifier.TQSameValues;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.UserToken;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.vso.web.Util;
import ch.dunes.vso.web.UtilDate;
import ch.dunes.vso.web.webform.WebformParameter;
import ch.dunes.web.webview.WebVisitor;
import ch.dunes.web.webview.WebviewHelper;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.request.IUploadFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Array bean.
 * 
 */
public abstract class ChooserArray extends ChooserItem {
    /**
     * Logging.
     */
    private static Logger log = LoggerFactory.getLogger(ChooserArray.class);

    /**
     * Counter of the array.
     * 
     * @return the counter of the array.
     */
    @Persist("client")
    public abstract int getArrayCounter();

    /**
     * Setter for the counter of the array.
     * 
     * @param arrayCounter
     *            the counter of the array.
     */
    public abstract void setArrayCounter(int arrayCounter);

    /**
     * Type of the array.
     * 
     * @return the type of the array.
     */
    @Persist("session")
    public abstract String getArrayType();

    /**
     * Setter for the array type.
     * 
     * @param arrayType
     *            the type of the array.
     */
    public abstract void setArrayType(String arrayType);

    /**
     * To check if the array have change.
     * 
     * @return <code>true</code> if the array is changed, <code>false</code> otherwise.
     */
    @Persist("client")
    public abstract boolean isChanged();

    /**
     * Setter of the "changed" property.
     * 
     * @param changed
     *            the value of the property.
     */
    public abstract void setChanged(boolean changed);

    /**
     * The values of the array.
     * 
     * @return ArrayList of values.
     */
    @Persist("session")
    public abstract ArrayList getArrayValues();

    /**
     * Setter of arrayValues property.
     * 
     * @param arrayValues
     *            list of values that will fill the array.
     */
    public abstract void setArrayValues(ArrayList arrayValues);

    /**
     * Cancel array values.
     * 
     * @return ArrayList of values in the cancel array.
     */
    @Persist("session")
    public abstract ArrayList getCancelArrayValues();

    /**
     * Setter of the cancel array.
     * 
     * @param cancelArrayValues
     *            list of values for the cancel array.
     */
    public abstract void setCancelArrayValues(ArrayList cancelArrayValues);

    /**
     * Check if the input text field is in the right format depending on the parameter.
     * 
     * @return <code>true</code> if it is not the right format, else <code>false</code>.
     */
    public abstract boolean isNotRightFormat();

    /**
     * Setter for the notRightFormat property.
     * 
     * @param notRightFormat
     *            <code>true</code> if it is not the right format, else <code>false</code>.
     */
    public abstract void setNotRightFormat(boolean notRightFormat);

    /**
     * Check if the input text field is already in the array.
     * 
     * @return <code>true</code> if it is already in the array, <code>false</code> if it is not in the array.
     */
    public abstract boolean isAlreadyInArray();

    /**
     * Setter for the alreadyInArray property.
     * 
     * @param alreadyInArray
     *            <code>true</code> if it is already in the array, else <code>false</code>.
     */
    public abstract void setAlreadyInArray(boolean alreadyInArray);

    /**
     * True if the password and the check box aren't in the same but they are in the right format.
     * 
     * @return <code>true</code> if it's not the same but they are in the right format, else <code>false</code>.
     */
    public abstract boolean isPasswordNotSame();

    /**
     * Setter for the passwordNotSame property.
     * 
     * @param passwordNotSame
     *            <code>true</code> if it's not the same but they are in the right format, else <code>false</code>.
     */
    public abstract void setPasswordNotSame(boolean passwordNotSame);

    /**
     * Table header list.
     * 
     * @return Collection of header for the table.
     */
    @Persist("session")
    public abstract Collection getTableHeader();

    /**
     * Setter for the table header.
     * 
     * @param tableHeader
     *            list of header for the table.
     */
    public abstract void setTableHeader(Collection tableHeader);

    /**
     * Description header list.
     * 
     * @return Collection of header for the description table.
     */
    @Persist("session")
    public abstract Collection getDetailHeader();

    /**
     * Setter of the header for the description table.
     * 
     * @param detailHeader
     *            list of header for the description table.
     */
    public abstract void setDetailHeader(Collection detailHeader);

    /**
     * Finder Attributes for table.
     * 
     * @return the attr
     */
    public abstract FinderAttribute getAttr();

    /**
     * @param attr
     *            the attr to set
     */
    public abstract void setAttr(FinderAttribute attr);

    /**
     * @return the finder attributes shown in the table
     */
    @Persist("session")
    public abstract FinderAttribute[] getFinderAttributesForTable();

    /**
     * @param finderAttributesForTable
     *            the finderAttributesForTable to set
     */
    public abstract void setFinderAttributesForTable(FinderAttribute[] finderAttributesForTable);

    /**
     * Getter file to upload.
     * 
     * @return uploaded file.
     */
    public abstract IUploadFile getUploadFile();

    /**
     * {@inheritDoc}
     */
    @Override
    public void pageBeginRender(PageEvent event) {
        // URL parameters are copied into the session properties first, because setChooserValues
        // below looks the webform up by the uuid and parameter name they provide.
        setValuesFromUrl();
        // A request-supplied editorValue replaces the persisted one on every render, not only on
        // the first one.
        if (this.getRequest().getParameter("editorValue") != null) {
            String editorValue = this.getRequest().getParameter("editorValue");
            setEditorValue(editorValue);
        }
        // The array is only built on the first render: isChanged becomes true after any
        // chooseValue call and the counter tracks the list size, so later renders keep the session
        // list rather than rebuilding it from editorValue.
        if (isChanged() == false && getArrayCounter() == 0) {
            setChooserValues();
            // Setting the array type
            String type = getType();
            // The type is assumed to carry the "Array/" prefix here; a type without it would lose
            // its first six characters, e.g. "Array/string" gives "string".
            type = type.substring("Array/".length(), type.length());
            setArrayType(type);
            // The comparison with "" is by reference, so an empty string that is not the interned
            // literal still reaches setArrayFromEditorValue, where splitting it yields one empty
            // element.
            if (getEditorValue() != "" && getEditorValue() != null) {
                setArrayFromEditorValue(getEditorValue());
            } else {
                setCancelArrayValues(new ArrayList());
                setArrayValues(new ArrayList());
            }
        }
        // Duplicates are only detected for the last added element: if an earlier element equals
        // it, the last copy is dropped and the page shows the "already in array" message.
        if (allowSameValues()) {
            setAlreadyInArray(false);
        } else if (!getArrayValues().isEmpty()) { // If the array isn't empty
            int lastIndex = getArrayValues().size() - 1;
            Object o = getArrayValues().get(lastIndex);
            // indexOf finds the first match, so a differing index means the value was already
            // present before this addition.
            if (getArrayValues().indexOf(o) != lastIndex) {
                getArrayValues().remove(getArrayValues().lastIndexOf(o));
                setAlreadyInArray(true);
            } else {
                setAlreadyInArray(false);
            }
        }
        // Table headers only exist for plugin object types, which contain a ':' in their name, and
        // only when a webform is identified by the request.
        if (Util.getParameter("webformUuid", getRequest()) != null
                    && Util.getParameter("webformUuid", getRequest()) != "" && getType().indexOf(':') != -1) {
            setValuesForTables();
        }
    }

    /**
     * Check if the value of the textfield can be in the array twice or more.
     * 
     * @return <code>true</code> is we allow the user to put a same value twice or more in the array, else <code>false</code>.
     */
    private boolean allowSameValues() {
        // Get all the qualifiers of the parameter
        Vector<TypeQualifierValue> qualifiers = getParameter().getTypeQualifierValues();
        // A missing qualifier list, a missing TQSameValues qualifier, or a failed evaluation all
        // fall through to allowing duplicates.
        if (qualifiers != null) { // It isn't null
            // For all the qualifiers
            for (TypeQualifierValue tqv : qualifiers) {
                // If it is a qualifier for same values
                if (tqv.getTypeQualifier() instanceof TQSameValues) {
                    Boolean val;
                    try {
                        // The first TQSameValues qualifier whose value evaluates decides the
                        // result; a null value here would throw on unboxing.
                        val = (Boolean) tqv.getValue(getWebVisitor().getUserFactory(), getParameter().getOgnlMap(), false,
                                    new ConvertorContext(ConvertorContext.Mode.Remote));
                        return val.booleanValue();
                    } catch (ValueConvertionException ex) {
                        log.debug("Error when trying to convert string to '" + getArrayType() + "' value.", ex);
                    } catch (FactoryException ex) {
                        log.debug("Error when trying to get the factory", ex);
                    }
                }
            }
        }
        // Duplicates are allowed by default.
        return true;
    }

    /**
     * Method that allows you to get the url's parameters.
     * 
     * @return the url's parameters.
     */
    public String getQueryString() {
        String queryString = getRequest().getQueryString();
        return queryString;
    }

    /**
     * This method tranforms the values of the array into a string, to set it as a value of the page in search mode. It will then
     * return that string, separated by WebformParameter.STRING_VALUES_SEPARATOR.
     * 
     * @return The values of the array in a string.
     */
    public String getChooserArrayValues() {
        // An empty or null list gives "", the same as a list whose every element failed to
        // convert.
        String chooserArrayValues = "";
        ArrayList list = getArrayValues();
        // While the ArrayList isn't empty
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    StringRepresentation repr = new StringRepresentation(list.get(i));
                    String stringValue = repr.toParam(); // The string representation of the value
                    // The separator goes between values only, e.g. three values give "a" + sep +
                    // "b" + sep + "c"; a failing last element leaves a trailing separator.
                    if (i == list.size() - 1) // If it is the last value of the array
                        chooserArrayValues += stringValue;
                    else
                        chooserArrayValues += stringValue + WebformParameter.STRING_VALUES_SEPARATOR;
                } catch (Exception e) {
                    log.error("Error when trying to get the StringRepresentation from the object : " + list.get(i) + "."
                                + e.getMessage());
                }
            }
        }
        return chooserArrayValues;
    }

    /**
     * To set what to display in the header of the table and how many row to create.
     */
    public void setValuesForTables() {
        // All the attribute for the different types
        FinderAttribute[] finderAttributes = new FinderAttribute[0];
        IVSOFactoryClient factory = null;
        // The type of the object to find
        String type = getType();
        // The prefix is only stripped when present, unlike in pageBeginRender, so a bare type name
        // is also accepted.
        if (type.startsWith("Array/")) // Strip the array prefix
            type = type.substring("Array/".length(), type.length());
        try {
            factory = WebVisitor.getWebVisitor(getRequestCycle()).getUserFactory();
            // We search for all the attributes of this type.
            finderAttributes = factory.getAttributesForType(type);
        } catch (RemoteException e) {
            log.debug("Error when trying to get the factory", e);
        } catch (SDKNoSuchTypeException e) {
            log.debug("Error with the type of the parameter", e);
        } catch (DunesServerException e) {
            log.debug("Error when trying to get the factory", e);
        } catch (FactoryException e) {
            log.debug("Error when trying to get the factory", e);
        }
        // To store all the finder attributes that must be shown in the table
        Vector<FinderAttribute> attributeTable = new Vector<FinderAttribute>();
        // To store all the finder attributes that must be shown in the detail box
        Vector<FinderAttribute> detailAttributeTable = new Vector<FinderAttribute>();

        // If any lookup above failed, finderAttributes is still empty and the headers are left
        // empty.
        for (int i = 0; i < finderAttributes.length; i++) {
            FinderAttribute fa = finderAttributes[i];
            // Only attributes of type 0 go to the detail box, while the table takes any type
            // flagged for it.
            if (fa.isShowInDescription() && fa.getType() == 0) {
                detailAttributeTable.add(fa);
            }
            if (fa.isShowInTable()) {
                attributeTable.add(fa);
            }
        }

        // The array is sized exactly so toArray fills the persisted array in place rather than
        // allocating a new one.
        setFinderAttributesForTable(new FinderAttribute[attributeTable.size()]);
        attributeTable.toArray(getFinderAttributesForTable());

        setTableHeader(attributeTable);
        setDetailHeader(detailAttributeTable);
    }

    /**
     * Check if the type of the array is a simple type. The simple type are all the simple type in Dunes: Date, MimeAttachment,
     * boolean, number, Credential, SecureString, string, Text, Regexp.
     * 
     * @return <code>true</code> if it is a simple type, else <code>false</code>.
     */
    public boolean isSimpleType() {
        // The type of the object to find
        String type = getArrayType();
        // Simple Types
        if (type.equalsIgnoreCase("Date")) {
            return true;
        } else if (type.equalsIgnoreCase("boolean")) {
            return true;
        } else if (type.equalsIgnoreCase("number")) {
            return true;
        } else if (type.equalsIgnoreCase("SecureString")) {
            return true;
        } else if (type.equalsIgnoreCase("string")) {
            return true;
        } else if (type.equalsIgnoreCase("Credential")) {
            return true;
        } else if (type.equalsIgnoreCase("MimeAttachment")) {
            return true;
        } else if (type.equalsIgnoreCase("Text")) {
            return true;
        } else if (type.equalsIgnoreCase("Regexp")) {
            return true;
        } else { // It is not a simple type
            return false;
        }
    }

    /**
     * Method that allow you to set the elements of the editorValue into the array of values.
     * 
     * @param editorValue
     *            the value of the parameter when you clicked on the cancel value in the array.
     */
    public void setArrayFromEditorValue(String editorValue) {
        // split takes a regular expression, so the separator is matched as a pattern; trailing
        // empty values are dropped by String.split.
        String[] values = editorValue.split(WebformParameter.STRING_VALUES_SEPARATOR);
        Object[] objects = new Object[values.length];
        ArrayList list = new ArrayList();
        // For all the values
        for (int i = 0; i < values.length; i++) {
            try {
                // The type of the object to find
                String type = getArrayType();
                Object o = null;
                // Simple Types
                if (type.equalsIgnoreCase("Date") || type.equalsIgnoreCase("boolean") || type.equalsIgnoreCase("number")
                            || type.equalsIgnoreCase("SecureString") || type.equalsIgnoreCase("string")
                            || type.equalsIgnoreCase("Text") || type.equalsIgnoreCase("Regexp")) {
                    // No converter for these types
                } else { // Not a simple type
                    // Only non-simple types are resolved through the user factory; simple types
                    // keep the raw string value.
                    WebVisitor visitor = WebVisitor.getWebVisitor(getRequestCycle());
                    o = StringRepresentation.getFromUrlParameterOrStringValue(getArrayType(), values[i],
                                visitor.getUserFactory()).fetchObjectValue(visitor.getUserFactory(),
                                new ConvertorContext(ConvertorContext.Mode.Remote));
                }
                // A null result from the lookup keeps the raw string, so the list never holds null
                // for a successfully processed entry.
                if (o == null) {
                    objects[i] = values[i];
                    list.add(values[i]);
                } else {
                    objects[i] = o;
                    list.add(o);
                }
            } catch (UnsupportedTypeException ex) {
                // On a conversion failure the element is skipped in the cancel list and left null
                // in objects, so the two can differ in size and content.
                log.error("Unsupported error when trying to convert string to '" + getArrayType() + "' value.", ex);
            } catch (ConvertorException ex) {
                log.debug("Error when trying to convert string to '" + getArrayType() + "' value.", ex);
            } catch (Exception ex) {
                log.debug("Error when trying to get the factory.", ex);
                // On any other failure the raw string is kept in objects but not added to the
                // cancel list.
                objects[i] = values[i];
            }
        }
        // The cancel list keeps the initial values so the page can restore them later.
        setCancelArrayValues(list);
        setArray(objects);
    }

    /**
     * To clear the content of the text field.
     * 
     * @return A call to the js function getFocus() either with "" as a parameter for a date type or a real id.
     */
    public String getClearTextfield() {
        String method = null;
        // The date editor uses a calendar widget whose field cannot take focus, so no focus script
        // is returned.
        if (getArrayType().equalsIgnoreCase("Date")) {
            // With the JS Calendar, the field isn't able to
            // receive focus
            method = "";
        } else {
            // To clear the text field
            method = "getFocus('editorText')";
        }
        return method;
    }

    /**
     * To transform the value of the array into a string.
     * 
     * @return The string representation of the array values, separate by WebformParameter.STRING_VALUES_SEPARATOR.
     */
    public String getArrayToString() {
        // The string that will be use in the hidden field of the page
        String hiddenValue = "";
        // Simple types are written with their plain string value while object types use their
        // parameter form, so each can be parsed back by getArrayFromChooserArray.
        if (!getArrayValues().isEmpty()) {
            Object[] o = new Object[getArrayValues().size()];
            getArrayValues().toArray(o);
            String type = getArrayType();
            // For all the value of the array
            for (int i = 0; i < o.length; i++) {
                // Simple Types
                if (type.equalsIgnoreCase("Date") || type.equalsIgnoreCase("boolean") || type.equalsIgnoreCase("number")
                            || type.equalsIgnoreCase("SecureString") || type.equalsIgnoreCase("string")
                            || type.equalsIgnoreCase("Text") || type.equalsIgnoreCase("Regexp")) {
                    try {
                        StringRepresentation repr = new StringRepresentation(o[i]);
                        String stringValue = repr.getStringValue(); // The string value of the object
                        if (i == o.length - 1) // If it is the last value of the array
                            hiddenValue += stringValue;
                        else
                            hiddenValue += stringValue + WebformParameter.STRING_VALUES_SEPARATOR;
                    } catch (Exception e) {
                        log.error("Error when trying to get the StringRepresentation from the object : " + o[i] + "."
                                    + e.getMessage());
                    }
                } else { // Not a simple type
                    try {
                        StringRepresentation repr = new StringRepresentation(o[i]);
                        String stringValue = repr.toParam(); // The string representation of the value
                        if (i == o.length - 1) // If it is the last value of the array
                            hiddenValue += stringValue;
                        else
                            hiddenValue += stringValue + WebformParameter.STRING_VALUES_SEPARATOR;
                    } catch (Exception e) {
                        log.error("Error when trying to get the StringRepresentation from the object : " + o[i] + "."
                                    + e.getMessage());
                    }
                }
            }
        }
        return hiddenValue;
    }

    /**
     * To transform the value of the cancel array into a string.
     * 
     * @return The string representation of the array values, separate by WebformParameter.STRING_VALUES_SEPARATOR.
     */
    public String getCancelArrayToString() {
        // The string that will be use in the hidden field of the page
        String hiddenValue = "";
        // Same encoding as getArrayToString, applied to the values captured when the editor
        // opened.
        if (!getCancelArrayValues().isEmpty()) {
            Object[] o = new Object[getCancelArrayValues().size()];
            getCancelArrayValues().toArray(o);
            String type = getArrayType();
            // For all the value of the array
            for (int i = 0; i < o.length; i++) {
                // Simple Types
                if (type.equalsIgnoreCase("Date") || type.equalsIgnoreCase("boolean") || type.equalsIgnoreCase("number")
                            || type.equalsIgnoreCase("string") || type.equalsIgnoreCase("SecureString")
                            || type.equalsIgnoreCase("Text") || type.equalsIgnoreCase("Regexp")) {
                    try {
                        StringRepresentation repr = new StringRepresentation(o[i]);
                        String stringValue = repr.getStringValue(); // The string value of the object
                        if (i == o.length - 1) // If it is the last value of the array
                            hiddenValue += stringValue;
                        else
                            hiddenValue += stringValue + WebformParameter.STRING_VALUES_SEPARATOR;
                    } catch (Exception e) {
                        log.error("Error when trying to get the StringRepresentation from the object : " + o[i] + "."
                                    + e.getMessage());
                    }
                } else { // Not a simple type
                    try {
                        StringRepresentation repr = new StringRepresentation(o[i]);
                        String stringValue = repr.toParam(); // The string representation of the value
                        if (i == o.length - 1) // If it is the last value of the array
                            hiddenValue += stringValue;
                        else
                            hiddenValue += stringValue + WebformParameter.STRING_VALUES_SEPARATOR;
                    } catch (Exception e) {
                        log.error("Error when trying to get the StringRepresentation from the object : " + o[i] + "."
                                    + e.getMessage());
                    }
                }
            }
        }
        return hiddenValue;
    }

    /**
     * Return the name of the hidden field.
     * 
     * @return the name of the hidden field of the array.
     */
    public String getHiddenFieldName() {
        // Must match the "Hidden" prefix read back in chooseValue.
        return "Hidden" + getParamName();
    }

    /**
     * Get the choice of the user and set it as a new value in the array. You have to note that for the password parameter, you
     * have to check if the first field (param_password1) has the same value and if the second field (param_password2) has the
     * same value. If they aren't the same, it will return an error in the page. In addition, the password won't be check in the
     * array and just be add to the value displayed of the array
     * 
     * @param cycle
     *            needed by tapestry.
     */
    public void chooseValue(IRequestCycle cycle) {
        // The visible field carries the new value and the hidden field carries the whole current
        // array as one separated string.
        Object link = getRequestCycle().getParameter(getParamName());
        Object hiddenLink = getRequestCycle().getParameter("Hidden" + getParamName());
        // When the field was submitted as a null value nothing is added, but the array is still
        // marked changed.
        if (link != TypeConverter.NULL_OBJECT) {
            // We take the array then add the selected element
            ArrayList list = getArrayFromChooserArray((String) hiddenLink);
            String type = getArrayType();
            // Mime Attachment
            if (type.equals("MimeAttachment")) {
                MimeAttachment mimeAttachment = new MimeAttachment();
                // Without an upload the method returns before setChanged, so the page is treated
                // as unchanged.
                if (getUploadFile() == null) {
                    return;
                }
                IUploadFile file = getUploadFile();
                if (file != null) {
                    long size = file.getSize();
                    // An empty file still adds an attachment with no name, type or content.
                    if (size > 0) {
                        mimeAttachment.setMimeType(file.getContentType());
                        mimeAttachment.setName(file.getFileName());
                        // create a file stream to retrieve the file
                        InputStream fis = file.getStream();
                        try {
                            byte[] content = WebviewHelper.asByteArray(fis);
                            mimeAttachment.setContent(content);
                        } catch (IOException e) {
                            String msg = "Error when getting content of the mime attachement.";
                            log.error(msg, e);
                        }
                    }
                }
                list.add(mimeAttachment);
            } else if (type.equals("Credential")) {
                String username = (String) link;
                String pwd1 = getRequestCycle().getParameter(getParamName() + "_password1");
                String pwd2 = getRequestCycle().getParameter(getParamName() + "_password2");
                // A missing first password field throws here; a mismatch sets the error flag and
                // adds nothing.
                if (!pwd1.equals(pwd2)) { // If the password aren't the same
                    setPasswordNotSame(true);
                } else {
                    list.add(new UserToken(username, pwd1));
                }
            } else if (type.equals("SecureString")) {
                // "__NULL__" is treated as no value and stored as an empty string, as is any
                // encoding failure.
                if (link != null && !link.equals("__NULL__")) {
                    new SecureStringConvertor();
                    try {
                        StringBuffer buffer = new StringBuffer();
                        new SecureStringConvertor().toString(buffer, link, null);
                        link = buffer.toString();
                    } catch (Exception e) {
                        log.error(e.getMessage());
                        link = "";
                    }
                } else {
                    link = "";
                }
                list.add(link);
            } else if (type.equalsIgnoreCase("number") && link != null && !((String) link).trim().equals("")
                        && !UtilDate.isNumber((String) link)) { // A non-empty number that isn't the right format
                setNotRightFormat(true);
            } else { // Already not right format = false
                list.add(link);
                // This increment is overwritten just below by the list size.
                setArrayCounter(getArrayCounter() + 1);
                setNotRightFormat(false);
            }
            setArrayValues(list);
            // The counter always ends equal to the list size, so it stays non-zero once a value
            // exists and blocks the first-render rebuild.
            setArrayCounter(list.size());
        }
        setChanged(true);
    }

    /**
     * Boolean used to disable the browse button for certain type value (boolean, double, date, etc...).
     * 
     * @return <code>true</code> if the transmitted type don't need a browse button, else return <code>false</code>.
     */
    public boolean isNotChooser() {
        if (getArrayType().equalsIgnoreCase("boolean")) {
            return true;
        }
        if (getArrayType().equalsIgnoreCase("Date")) {
            return true;
        }
        if (getArrayType().equalsIgnoreCase("number")) {
            return true;
        }
        if (getArrayType().equalsIgnoreCase("path")) {
            return true;
        }
        if (getArrayType().equalsIgnoreCase("SecureString")) {
            return true;
        }
        if (getArrayType().equalsIgnoreCase("string")) {
            return true;
        }
        if (getArrayType().equalsIgnoreCase("Text")) {
            return true;
        }
        if (getArrayType().equalsIgnoreCase("Regexp")) {
            return true;
        }
        if (getArrayType().equalsIgnoreCase("Credential")) {
            return true;
        }
        if (getArrayType().equalsIgnoreCase("MimeAttachment")) {
            return true;
        }
        return false;
    }

    /**
     * Set the values of the array.
     * 
     * @param array
     *            values of the array.
     */
    public void setArray(Object[] array) {
        // The persisted list is cleared in place when present so it stays the same instance.
        if (getArrayValues() != null) {
            getArrayValues().clear();
        } else {
            setArrayValues(new ArrayList());
        }
        if (array != null) {
            Collections.addAll(getArrayValues(), array);
        }
    }

    /**
     * Get the JavaScript code for the onLoad function of the page.
     * 
     * @return the JavaScript code to add when the page is loaded.
     */
    public String getJsOnLoadCode() {
        return getClearTextfield();
    }

    /**
     * Gives you the class associate to the type (to make a difference between the type and use different styles).
     * 
     * @return the class to add at the div that has the button style for the search box.
     */
    public String getClassForType() {
        String type = getArrayType();
        if (type.equalsIgnoreCase("Credential")) {
            return "chooserArraySearchForCredential";
        } else if (type.equalsIgnoreCase("Date")) {
            return "chooserArraySearchForDate";
        }
        return "chooserArraySearchDefault";
    }

    /**
     * Gives you the class associate to the type (to make a difference between the type and use different styles).
     * 
     * @return the class to add at the div that has the "generalChooserArray" style.
     */
    public String getGeneralClassForType() {
        String type = getArrayType();
        if (type.equalsIgnoreCase("Credential")) {
            return "generalArraytForCredential";
        } else if (type.equalsIgnoreCase("Date")) {
            return "generalArrayForDate";
        }
        return "generalArrayDefault";
    }

    /**
     * Url to go into the page chooserarray_result.html.
     * 
     * @return a string that is the url to the page chooserarray_result.html.
     */
    public String getJsonUrlForArray() {
        String url = null;
        // We go into the Webform webview
        url = getWebviewUrl() + "/system/chooserarray_result.html";
        // The comparison with "" is by reference, so only a null query string reliably takes the
        // else branch, which adds the identifying parameters itself.
        if (getRequest().getQueryString() != null && getRequest().getQueryString() != "")
            url += "?" + getRequest().getQueryString() + "&arrayString=" + getArrayToString();
        else
            url += "?arrayString=" + getArrayToString() + "&webformUuid=" + getUuid() + "&parameterName=" + getParamName()
                        + "&cancelArrayValues=" + getCancelArrayToString();
        return url;
    }

    /**
     * Separator of the value in the URL.
     * 
     * @return the separator between each value in the string of the array.
     */
    public String getSeparator() {
        return WebformParameter.STRING_VALUES_SEPARATOR;
    }

    /**
     * To transform the string value of the details page in the corresponding array.
     * 
     * @param chooserArrayValues
     *            The string representation of the array values, separate by WebformParameter.STRING_VALUES_SEPARATOR.
     * @return The corresponding array values.
     */
    public ArrayList getArrayFromChooserArray(String chooserArrayValues) {
        ArrayList list = new ArrayList();
        if (chooserArrayValues != null && !chooserArrayValues.equals("")) {
            String[] values = chooserArrayValues.split(WebformParameter.STRING_VALUES_SEPARATOR);

            // The type of the object to find
            String type = getType();
            // The prefix is stripped only when present.
            if (type.startsWith("Array/")) // Strip the array prefix
                type = type.substring("Array/".length(), type.length());
            // For all the values
            for (int i = 0; i < values.length; i++) {
                try {
                    Object o = null;
                    WebVisitor visitor = WebVisitor.getWebVisitor(getRequestCycle());
                    o = StringRepresentation.getFromUrlParameterOrStringValue(type, values[i], visitor.getUserFactory())
                                .fetchObjectValue(visitor.getUserFactory(),
                                new ConvertorContext(ConvertorContext.Mode.Remote));
                    if (o == null) {
                        // A null conversion keeps the raw string.
                        list.add(values[i]);
                    } else {
                        list.add(o);
                    }
                } catch (UnsupportedTypeException ex) {
                    // Values whose conversion fails are dropped from the result, while other
                    // errors keep the raw string.
                    log.error("Unsupported error when trying to convert string to '" + type + "' value.", ex);
                } catch (ConvertorException ex) {
                    log.debug("Error when trying to convert string to '" + type + "' value.", ex);
                } catch (Exception ex) {
                    log.debug("Error when trying to get the factory.", ex);
                    list.add(values[i]);
                }
            }
        }
        return list;
    }
}
