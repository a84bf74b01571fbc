package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.StringRepresentation;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.query.FinderResultComparison;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.type.qualifier.TQSDKExpression;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionLdap;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.vso.web.FactoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Field to display a list of drop down items.
 * 
 * 
 *
 */
public abstract class DropDownField extends AutoCompleterItem {
    private static final Logger log = LoggerFactory.getLogger(DropDownField.class);

	public abstract Collection<?> getSearchObjectListInMemory();

	public abstract void setSearchObjectListInMemory(
			Collection<?> searchObjectListInMemory);

	public abstract FinderResultComparison getComparison();

	public abstract void setComparison(FinderResultComparison comparison);

	public abstract Object getLink();

	/**
	 * give a string representation of the element
	 * 
	 * @param link
	 * @return
	 */
	public String getStringRepresentation(Object link) {

		String repr = "";

		StringRepresentation stringRepr = null;
		try {
			// If construction fails, stringRepr stays null and "" is returned.
			stringRepr = new StringRepresentation(link);
		} catch (UnsupportedTypeException e) {
			log.error("Component error: Impossible to retrieve object .");
		} catch (ConvertorException e) {
            log.error("Component error: Impossible to convert object .");
		}
		if (stringRepr != null) {
			repr = stringRepr.toParam();
		}
		return repr;
	}

	public Collection<?> getSearchObjectList() {

		// fill the in-memory list with all the elements
		searchItem("");

		return getSearchObjectListInMemory();
	}

	public void searchItem(String item) {

		DunesQueryResult dunesQueryResult = null;

		String type = getParameter().getType();

		try {
			IVSOFactoryClient vsofactory = getWebVisitor().getUserFactory();
			// Built-in types are queried by name with a LIKE query; Action maps to the
			// "ScriptModule" type. Any other type goes to the plugin finder.
			if (type.equals("Task")) {
				dunesQueryResult = vsofactory.findForQuery("Task",
						computeQuery(item));

			} else if (type.equals("LdapGroup")) {
				dunesQueryResult = vsofactory
						.searchLdapElements(computeQueryLdap(item));

			} else if (type.equals("LdapUser")) {
                if (item == null) {
                    item = "";
                }
				dunesQueryResult = vsofactory
						.searchLdapElements(computeQueryLdap(item));

			} else if (type.equals("Policy")) {
				dunesQueryResult = vsofactory.findForQuery("Policy",
						computeQuery(item));

			} else if (type.equals("Action")) {
				dunesQueryResult = vsofactory.findForQuery("ScriptModule",
						computeQuery(item));

			} else if (type.equals("Workflow")) {
				dunesQueryResult = vsofactory.findForQuery("Workflow",
						computeQuery(item));

			} else {
                if (item == null) {
                    item = "";
                }
                dunesQueryResult = findElements(computeQueryPlugin(item));
			}

		} catch (Exception e) {
            log.error("Error when trying to get the factory or on"
					+ " findForQuery() call", e);
		}

		// On a failed query the in-memory list keeps its previous contents.
		if (dunesQueryResult == null) {
			log.debug("Error when trying to get elements");
			return;
		}

		// last check on the value we have found, cancelling them, or put only
		// some of them in the list

		Object[] arrayOfPossible = null;

		if (getParameter().hasPredefinedEnumeration()) {
			arrayOfPossible = getParameter().getPredefinedEnumeration();
		}

		if (getParameter().getTypeQualifierValues() != null) {
			for (TypeQualifierValue tqv : getParameter()
					.getTypeQualifierValues()) {
				// Each expression qualifier filters the result of the previous one, so several
				// qualifiers combine as AND.
				if (tqv.getTypeQualifier() instanceof TQSDKExpression) {
					try {

						// The comparison is built once and then reused; only its "this" object
						// changes per element.
						if (getComparison() == null) {

							setComparison(new FinderResultComparison(
							        getParameter().getOgnlMap(),
									getWebVisitor().getUserFactory()));
						}

						String filteringExpression = tqv.getContentValue();

						Vector<Object> aO = new Vector<Object>();
						// The filter starts from the predefined enumeration when there is one,
						// otherwise from the query result.
						if (arrayOfPossible != null) {
							Collections.addAll(aO, arrayOfPossible);
						} else {
							aO.addAll(dunesQueryResult.getElements());
						}

						Vector<Object> newO = new Vector<Object>();

						for (Iterator<Object> i = aO.iterator(); i
								.hasNext();) {
							FinderResult finderResult = (FinderResult) i.next();

							getComparison().setThis(finderResult);
							if (getComparison().computeResult(
									filteringExpression)) {
								newO.add(finderResult);
							}
						}

						arrayOfPossible = newO.toArray();

					} catch (FactoryException e) {
                        log.debug("Error when trying to get the factory", e);
					}
				}
			}
		}

		arrayOfPossible = MakeJasonFile.removeNotFoundObjects(arrayOfPossible);

		Vector<Object> possibleValues = new Vector<Object>();

		// the type given is a plugin type
		if (type.indexOf(':') != -1) {

			if (arrayOfPossible != null) {
				// we transform the array to make from it a treatable vector
				possibleValues.clear();
				Collections.addAll(possibleValues, arrayOfPossible);
			} else {

				possibleValues = null;
			}

			// Reference comparison with "" only skips the literal constant; matching is a
			// case-insensitive substring test on the display name.
			if (item != null && item != "") {
				List<Object> searchList = null;
				if (possibleValues == null)
					searchList = dunesQueryResult.getElements();
				else
					searchList = possibleValues;

				ArrayList<Object> list = new ArrayList<Object>();

				for (int i = 0; i < searchList.size(); i++) {
					FinderResult value = (FinderResult) searchList.get(i);

					String objVal = value.getDisplayName();
					if (objVal != null
							&& objVal.toUpperCase().indexOf(
									item.toUpperCase()) != -1)
						list.add(value);
				}

				setSearchObjectListInMemory(list);
			} else {

				item = "";
				if (possibleValues == null)
					setSearchObjectListInMemory(dunesQueryResult.getElements());
				else {
					setSearchObjectListInMemory(possibleValues);
				}
			}
		} else {

			// Non-plugin types are not filtered by text here; the server query already applied the
			// name pattern.
			if (arrayOfPossible != null) {
				// we transform the array to make from it a treatable vector
				possibleValues.clear();
				Collections.addAll(possibleValues, arrayOfPossible);
			} else {

				possibleValues = null;
			}

			if (possibleValues == null)
				setSearchObjectListInMemory(dunesQueryResult.getElements());
			else {
				setSearchObjectListInMemory(possibleValues);
			}
		}

	}

	/**
	 * method used to compute a query for a ldap element from an input String.
	 * 
	 * @param inputText
	 * @return apreformated query with the searchString
	 */
	protected DunesQuery computeQueryLdap(String inputText) {
		// Method used to compute the query which will search in the directory
		// of the vso server the ldap element who are accepted

		DunesQuery result = null;

		int queryType = 0;

		// Example: "jo" becomes "jo*", a prefix match; empty or null input matches everything.
		if (inputText != null && inputText.length() > 0) {
			inputText = inputText + '*';
		} else {
			inputText = "*";
		}

		// query type depends on whether groups or users are searched

		if (getParameter().getType().equals("LdapGroup")) {

			// 1 selects groups and 2 selects users; any other type leaves 0.
			queryType = 1;
		}

		if (getParameter().getType().equals("LdapUser")) {
			queryType = 2;

		}

		// create result
		result = new DunesQuery(
				new QueryExpressionLdap(queryType, inputText),
				getApplcationDefaultFetchSize());

		return result;
	}

	/**
	 * method used to compute a query from an input String.
	 * 
	 * @param inputText
	 * @return preformated query with the searchString
	 */
	protected DunesQuery computeQuery(String inputText) {

		DunesQuery dq;

		// Example: "abc" becomes "*abc*", a contains match; empty or null input becomes "*".
		String str = (inputText == null || inputText.length() <= 0) ? "*"
				: "*" + inputText + "*";
		QueryExpressionLike like = new QueryExpressionLike("name", str);

		dq = new DunesQuery(like, getApplcationDefaultFetchSize());

		return dq;

	}

	/**
	 * This method is called to get the applications default fetch size.
	 * 
	 * <p>
	 * This method is used to get the number of elements to retrieve from the dunes server during a query.
	 * 
	 * @return the application's default fetch size
	 */
	protected long getApplcationDefaultFetchSize() {

		// -1 means: take all
		return -1L;
	}

	/**
	 * method called to do a query with the query expression prepared during the computation.
	 * 
	 * @param query
	 * @return
	 */
	protected DunesQueryResult findElements(DunesQuery query) {

		SDKQueryExpression eq = (SDKQueryExpression) query
				.getQueryElement();

		DunesQueryResult resultPlugin = null;

		String type = getParameter().getType();

		// if there is a mention of a cursor in the type this is redundant

		if (type.indexOf("Cursor:") != -1) {
			String[] types = type.split("Cursor:");
			type = types[0] + types[1];

		}

		try {
			resultPlugin = ((IVSOFactoryClient) getWebVisitor()
					.getUserFactory()).find(type, eq.getQueryString(),
					ConvertorContext.REMOTE_CONTEXT);

		} catch (Exception e) {
			log.warn("Error : " + e.getMessage());
		}

		return resultPlugin;

	}

	/**
	 * method used to compute a query for a plugin element from an input String.
	 * 
	 * @param inputText
	 * @return apreformated query with the searchString
	 */
	protected DunesQuery computeQueryPlugin(String inputText) {
		// Method used to compute the query who has for value only the string
		// inputText

		return new DunesQuery(new SDKQueryExpression(inputText));
	}

	/**
	 * Carries the raw input as the plugin finder's query string, with no wildcards added.
	 */
	private class SDKQueryExpression extends QueryExpression {

		/** Serial version UID. */
		private static final long serialVersionUID = 1L;

		private String q;

		/**
		 * Creates a new <code>SDKQueryExpression</code> instance.
		 * 
		 * @param val
		 *            value of the query
		 */
		public SDKQueryExpression(String val) {
			super("name", val);
			q = val;
		}

		/**
		 * @return String "=="
		 */
		public String getOperand() {
			return "==";
		}

		/**
		 * @return query string
		 */
		public String getQueryString() {

			return q;
		}

	}
}
