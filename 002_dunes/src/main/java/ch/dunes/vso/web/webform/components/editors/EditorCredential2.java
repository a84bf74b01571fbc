/*
 * Renders a credential editor as one login field and two password fields, filled from a UserToken
 * held as the parameter's editor value. The password fields receive a string of asterisks as long
 * as the stored password, not the password itself. hasChanged compares a submitted password with
 * that masked string to tell whether the user typed a new one. renderComponent loads the username
 * and password properties before writing any markup.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.type.TypeConverter;
import ch.dunes.util.UserToken;
import ch.dunes.vso.web.webform.WebformParameter;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EditorCredential2 extends EditorParameterComponent {

	private static final Logger log = LoggerFactory
			.getLogger(EditorCredential2.class);

	public abstract String getUsername();

	public abstract void setUsername(String username);

	public abstract String getPassword();

	public abstract void setPassword(String password);

	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {

		// Must run first, because the value attributes below read the username and password
		// properties it sets.
		getAndSetCredentialFromParameter();

		writer.begin("div");
		writer.print("\nLogin name:\n");
		writer.beginEmpty("br");
		writer.begin("input");
		writer.attribute("type", "text");
		writer.attribute("name", getParameter().getFormName());
		writer.attribute("id", getParameter().getFormId("ChooserFieldId"));
		writer.attribute("class", "textLong");
		writer.attribute("value", getUsername());
		writer.attribute("size", "40");
		writer.end();
		writer.beginEmpty("br");
		writer.print("\nPassword:\n");
		writer.beginEmpty("br");
		writer.begin("input");
		writer.attribute("type", "password");
		// The two password fields use the form name with _password1 and _password2 suffixes, which
		// keeps them apart from the login field and from each other.
		writer.attribute("name", getParameter().getFormName() + "_password1");
		writer.attribute("class", "textLong");
		writer.attribute("value", getPassword());
		writer.attribute("size", "40");
		writer.end();
		writer.beginEmpty("br");
		writer.print("\nRe-enter Password:\n");
		writer.beginEmpty("br");
		writer.begin("input");
		writer.attribute("type", "password");
		writer.attribute("name", getParameter().getFormName() + "_password2");
		writer.attribute("class", "textLong");
		writer.attribute("value", getPassword());
		writer.attribute("size", "40");
		writer.end();
		writer.end();
	}

	/**
	 * get and set the username and password from the parameter
	 */
	private void getAndSetCredentialFromParameter() {
		// Array-typed parameters and the NULL_OBJECT marker both leave the fields empty. Otherwise
		// the editor value is cast to UserToken.
		String type = getParameter().getType();
		if (type.startsWith("Array/")) {
			type = type.substring("Array/".length(), type.length());
			setUsername("");
			setPassword("");
		} else {
			Object val = getParameter().getEditorValue();
			if (val == TypeConverter.NULL_OBJECT) {
				setUsername("");
				setPassword("");
			} else {
				UserToken user = (UserToken) val;
				setUsername(user.getUserName());
				setPassword(getStarriedPassword(String.valueOf(user
						.getPassword())));
			}
		}
	}

	/**
	 * Returns one asterisk per character, e.g. "abc" gives "***"; null stays null.
	 */
	private static String getStarriedPassword(String psw) {
		if (psw == null) {
			return null;
		}
		String r = "";
		for (int i = 0; i < psw.length(); i++) {
			r += "*";
		}
		return r;
	}

	/**
	 * Check if the user has changed the password
	 * 
	 * @param newPwd
	 *            the new password
	 * @param p
	 *            the parameter
	 * @return true if the user did changed the password
	 */
	public static boolean hasChanged(String newPwd, WebformParameter p) {
		// No stored token, or the null marker, means any submitted password is treated as new.
		if (p.getObjectValue() == null) {
			return true;
		}

		if (p.getObjectValue() == TypeConverter.NULL_OBJECT) {
			return true;
		}
		
		String oldPsw = String.valueOf(((UserToken) p.getObjectValue())
				.getPassword());
	
		// Reports unchanged only when the submitted text equals the masked stored password, e.g.
		// stored "abc" and submitted "***".
		if(newPwd.equals(getStarriedPassword(oldPsw))){
			return false;
		}else{
			return true;
		}

	}
}
