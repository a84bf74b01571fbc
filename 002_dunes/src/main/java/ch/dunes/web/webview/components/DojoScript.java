package ch.dunes.web.webview.components;

import ch.dunes.web.webview.WebviewComponent;

import org.apache.tapestry.annotations.Parameter;
import org.apache.tapestry.event.PageBeginRenderListener;
import org.apache.tapestry.event.PageEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DojoScript extends WebviewComponent implements PageBeginRenderListener
{

    private static final Logger log = LoggerFactory.getLogger(DojoScript.class);

    /**
     * this parameter defines the log level of part (widgets, dojoNode, require) that can be printed in the log for debuging reason (default is warning level). 
     * 
     * @return a String.
     */
    @Parameter(name = "level", required = false, defaultValue = "WARNING")
    public abstract String getLevel();
    /**
     * Paired setter for the level parameter, which defaults to WARNING.
     */
    public abstract void setLevel(String level);
    
    /**
     * Does nothing on page render.
     */
    public void pageBeginRender(PageEvent event)
    {

    }
}
