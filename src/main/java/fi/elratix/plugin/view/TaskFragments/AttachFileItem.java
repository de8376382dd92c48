/*
 * Holds one entry of the attach-file list: a row type and its file.
 */
package fi.elratix.plugin.view.TaskFragments;

import java.io.File;

public class AttachFileItem
{

    public int type;
    public File file;

    public AttachFileItem(int type, File file) {

        this.type = type;
        this.file = file;

    }

}
