package ch.dunes.web.webview.components;

import org.apache.tapestry.annotations.Parameter;

/**
Creates a pane containing a list of objects, with one item selected.
When the user selects an object, the detail pane is updated.

<table class='parameters' width='100%'>
<tr class='heading'>
<td colspan='2'>ListPane parameters</td>
</tr>
<tr class='title'>
<td colspan='2'>Mandatory parameters</td>
</tr>
<tr>
<td class='name'>detailUrl</td>
<td>the URL of the page to place in the details pane.</td>
</tr>
<tr class='title'>
<td colspan='2'>Optional parameters</td>
</tr>
<tr>
<td class='name'>detailParameterName</td>
<td>
Name of a URL parameter to be set to the selected item.
Defaults to {@code "itemId"}.
</td>
</tr>
<tr>
<td class='name'>updateFrequency</td>
<td>the update frequency. Defaults to zero.</td>
</tr>
<tr>
<td class='name'>showListHeader</td>
<td>Whether or not to include the table header row.
The default value is <code>false</code>.</td>
</tr>
<tr>
<td class='name'>jsonIdKey</td>
<td>The name of the JSON item value that holds the item's id.
The default value is {@code dunes_uri}.</td>
</tr>
<tr>
<td class='name'>jsonNameKey</td>
<td>The name of the JSON item value that holds the item's name.
The default value is {@code name}.</td>
</tr>
<tr>
<td class='name'>jsonStateKey</td>
<td>The name of the JSON item value that holds the item's state.
The default value is {@code state}.</td>
</tr>
<tr>
<td class='name'>jsonTypeKey</td>
<td>The name of the JSON item value that holds the item's type.
The default value is {@code dunes_type}.</td>
</tr>
</table>

*/
public abstract class ListPane extends WidgetComponent {

    /**
        Returns the URL of the component to put in the detail pane
    */
    @Parameter(required = true)
	public abstract String getDetailUrl();


	/**
		Returns the name of a URL parameter to be set to the selected item.
		Defaults to "itemId".
	*/
	@Parameter(required = false, defaultValue = "literal:itemId")
	public abstract String getDetailParameterName();

	/**
		Returns the update frequency. Defaults to zero.
	*/
	@Parameter(required = false, defaultValue = "ognl:0")
	public abstract Integer getUpdateFrequency();
		
	/**
		If true, display a header row in the list table.
		By default the value is {@code false}.
	*/
	@Parameter(required = false, defaultValue = "literal:false", aliases = "showListHeader")
	public abstract String getShowHeader();
	
	/**
		Explicitly define the key used in the json objects to define the item's id.
		The default value is {@code dunes_uri}.
	*/
	@Parameter(required = false, defaultValue = "literal:dunes_uri")
	public abstract String getJsonIdKey();
	
	/**
		Explicitly define the key used in the json objects to define the item's name.
		The default value is {@code name}.
	*/
	@Parameter(required = false, defaultValue = "literal:name")
	public abstract String getJsonNameKey();
	
	/**
		Explicitly define the key used in the json objects to define the item's state.
		The default value is {@code state}.
	*/
	@Parameter(required = false, defaultValue = "literal:state")
	public abstract String getJsonStateKey();
	
	/**
		Explicitly define the key used in the json objects to define the item's type.
		The default value is {@code dunes_type}.
	*/
	@Parameter(required = false, defaultValue = "literal:dunes_type")
	public abstract String getJsonTypeKey();
}
