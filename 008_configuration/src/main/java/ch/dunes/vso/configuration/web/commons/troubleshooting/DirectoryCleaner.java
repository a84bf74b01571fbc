/*
 * Deletes a directory tree depth-first, root included, and records every file or directory whose
 * deletion failed. clean returns that list, which is empty when everything was removed or when the
 * root does not exist or is not a directory. Calling clean again appends to the same list.
 */
package ch.dunes.vso.configuration.web.commons.troubleshooting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirectoryCleaner
{

    private File root;
    private List<File> notDeleted = new ArrayList<File>();
    
    public DirectoryCleaner(File r)
    {
	this.root = r;
    }
    
    public List<File> clean()
    {
	deleteDirectoryStructure(root);
	return notDeleted;
    }
    
    
    protected boolean deleteDirectoryStructure(File dir)
    {
	boolean ok = true;
	
	if (dir.exists() && dir.isDirectory())
	{
	    // delete all content of this directory
	    File[] content = dir.listFiles();
	    // A directory is deleted after its children even when some of them failed, so it then
	    // fails too and is listed along with them.
	    for (int i=0; i < content.length; i++)
	    {
		if (content[i].isDirectory())
		{
		    // deep scan directory structure
		    ok &= deleteDirectoryStructure(content[i]);
		}
		else if (content[i].isFile())
		{
		    // when file, just delete it.
		    boolean deleted = content[i].delete();
		    if (!deleted)
			notDeleted.add(content[i]);
		    ok &= deleted;
		}
	    }

	    // now empty, delete directory itself.
	    boolean deleted = dir.delete();
	    if (!deleted)
		notDeleted.add(dir);
	    ok &= deleted;
	}
	
	return ok;
    }

}
