package ch.dunes.web.webview.engine;

import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.webview.WebView;
import ch.dunes.web.webview.WebApplication;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Replaces the include directives of a webview template with the content of the referenced resource elements.
 */
public class WebviewTemplateParser
{
	public static final Logger log = LoggerFactory.getLogger(WebviewTemplateParser.class);

	private static final String INCLUDE_DIRECTIVE = "#vmo-include";
	private static final String COMMENT_BEGIN = "<!--";
	private static final String COMMENT_END = "-->";

	private static final String PARAMETER_RESOURCES = "attribute";

	/**
	 * Parsing the template.
	 * 
	 * @param content
	 *            the content of the template
	 */
	public static String parse(String content, WebView webview)
	{
		int dir_pos = content.indexOf(INCLUDE_DIRECTIVE);

		String before;
		String after;
		String include_directive;

		int comment_end_pos;
		String resources_value;
		StringBuilder builder;
		Object attribute;

		// Attributes whose included content currently encloses the search position, with the end offset of that content.
		List<String> open_names = new ArrayList<String>();
		List<Integer> open_ends = new ArrayList<Integer>();

		while (dir_pos > -1)
		{
			before = content.substring(0, dir_pos);
			// The whole comment is removed, starting from the last "<!--" before the directive;
			// without one, substring throws.
			before = before.substring(0, before.lastIndexOf(COMMENT_BEGIN));

			after = content.substring(dir_pos + INCLUDE_DIRECTIVE.length());

			comment_end_pos = after.indexOf(COMMENT_END);
			include_directive = after.substring(0, comment_end_pos);
			after = after.substring(comment_end_pos + COMMENT_END.length());

			// process the include directive
			resources_value = getParameterValue(include_directive, PARAMETER_RESOURCES);

			while (!open_ends.isEmpty() && open_ends.get(open_ends.size() - 1) <= before.length())
			{
				open_ends.remove(open_ends.size() - 1);
				open_names.remove(open_names.size() - 1);
			}
			String name = resources_value;

			attribute = open_names.contains(name) ? null : WebApplication.getWebApplication().getAttribute(webview.getUrlFolder(), resources_value);

			// A missing or null-object attribute becomes an empty string, so the directive
			// disappears from the output.
			if (attribute != null && !(attribute instanceof TypeConverter.NullObject))
			{
				if (attribute instanceof ResourceElement)
				{
					resources_value = getResourceElementContent((ResourceElement) attribute);
				}
				else if (attribute instanceof Object[])
				{
					builder = new StringBuilder();
					Object[] resources = (Object[]) attribute;
					for (int i = 0; i < resources.length; i++)
					{
						Object element = resources[i];
						if (element instanceof ResourceElement)
						{
							builder.append(getResourceElementContent((ResourceElement) element));
						}
					}
					resources_value = builder.toString();
				}
			}
			else
			{
				if (log.isDebugEnabled())
				{
					log.debug("The attribute " + resources_value + " is empty or not defined.");
				}
				resources_value = "";
			}

			int delta = before.length() + resources_value.length() + after.length() - content.length();
			for (int i = 0; i < open_ends.size(); i++)
			{
				open_ends.set(i, open_ends.get(i) + delta);
			}
			open_names.add(name);
			open_ends.add(before.length() + resources_value.length());

			content = before + resources_value + after;

			// The search starts again from the beginning, so directives inside included content
			// are expanded too; an attribute already being included in the enclosing content is left empty.
			dir_pos = content.indexOf(INCLUDE_DIRECTIVE);
		}
		return content;
	}

	/**
	 * Get the content of a resource element.
	 * 
	 * @param re
	 *            the resource element
	 * @return a string containing the text or an empty string.
	 */
	private static String getResourceElementContent(ResourceElement re)
	{
		byte[] bytes = re.getResourceElementContent().getContent();
		String result = "";

		if (bytes != null)
		{
			// Decoded with the platform default charset.
			result = new String(bytes);
		}

		return result;
	}

	/**
	 * Get the resource name
	 * 
	 * @param content
	 *            the content
	 * @param parameterName
	 *            the parameter
	 * @return the resource name
	 */
	private static String getParameterValue(String content, String parameterName)
	{
		int pos = content.indexOf(parameterName + "=");
		if (pos == -1)
		{
			return null;
		}

		String value = content.substring(pos + (parameterName + "=").length());
		// Double quotes are checked first; otherwise the first character is skipped and the value
		// is taken to end at a single quote.
		if (value.startsWith("\""))
		{
			value = value.substring(1);
			value = value.substring(0, value.indexOf("\""));
		}
		else
		{
			value = value.substring(1);
			value = value.substring(0, value.indexOf("'"));
		}
		return value;
	}
}
