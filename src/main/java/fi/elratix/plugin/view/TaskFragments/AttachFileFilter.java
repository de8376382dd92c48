package fi.elratix.plugin.view.TaskFragments;

import fi.elratix.plugin.Logger;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filters file listings by the fragment's filter suffixes.
 */
class AttachFileFilter implements FilenameFilter
{
    final AttachFileFragment fragment;

    AttachFileFilter(AttachFileFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * filters must hold at least one entry because filters[0] is read first. Only that first entry
     * is checked for "*".
     */
    public boolean accept(File dir, String name)
    {

        // Returns true if the filter is "*", if the name argument is a directory
        // or if name ends with some of the extensions in the list of filters

        if (fragment.filters[0].equalsIgnoreCase("*"))
        {
            return true;
        }

        // Directories always pass, so the user can still navigate into them.
        File f = new File(dir, name);

        if (f.isDirectory())
        {
            return true;
        }

        for (String filter : fragment.filters)
        {
            Logger.log(false, "AttachFileFragment", "if " + name + " ends with " + filter);
            // Suffix matching is case-sensitive, so ".PDF" does not match ".pdf".
            if (name.endsWith(filter))
            {
                Logger.log(false, "AttachFileFragment", "true");

                return true;
            }
        }

        return false;
    }
}
