package com.cisco.aesop.mediamaster.ui.dialogs;

import com.cisco.aesop.mediamaster.MMLog;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Common file and path chooser dialog class for use within the media master tool. 
 * 
 * TODO - Updated class to post-filter file chooser listing.  Need the glob-matching 
 * normally supported by Java console.  Default supports file selection of multiple 
 * extensions (albeit, missing support of "*"), but directory-only selection does 
 * show non-matching filters.  Distracting, but acceptable for first pass (even after 
 * selection of specific file filter).
 */
public class MediaFileChooserDialog
    extends JFileChooser
{
    
    //
    //  CONSTANTS
    //
    
    public static final MMLog _log = MMLog.Factory.getInstance();
    
    //
    //  CONSTRUCTOR METHODS
    //

    /**
     * Constructor method for function without parameters.
     */
    public MediaFileChooserDialog() 
    {
        super();
        // Every constructor runs init after the JFileChooser constructor, so the wave filter is
        // present whichever one is used.
        init();
    }

    /**
     * Constructor method for function using a current directory. 
     * 
     * @param currentDirectory - may be null to start at platform default value 
     */
    public MediaFileChooserDialog(File currentDirectory) 
    {
        super(currentDirectory);
        init();
    }
    
    /**
     * Constructor method for function using a string corresponding to current directory. 
     * 
     * @param currentDirectoryPath - may be null to start at platform default value
     */
    public MediaFileChooserDialog(String currentDirectoryPath) 
    {
        super(currentDirectoryPath);
        init();
    }

    /**
     * Initialization method that is used by all constructors. 
     */
    private void init() 
    {        
        //  Adopt sane file filter and set file choose behavior
        AudioMediaFileFilter    filter
            = new AudioMediaFileFilter(AudioMediaFileFilter.MEDIA_FILE_EXTENSION_AUDIO_WAVE);
        
        // Adding the filter makes it choosable in the filter list. Setting it makes it the active
        // filter when the dialog opens.
        this.addChoosableFileFilter(filter);
        this.setFileFilter(filter);
    }

    //
    //  JFILECHOOSER OVERRIDES METHODS
    //
    
    /**
     * Applies logic to append the preferred suffix if one is not set.  Otherwise, 
     * it uses JFileChooser logic to determine whether file selection should be 
     * enabled based on the selected path and file.
     */
    @Override
    public void approveSelection() 
    {
        if (_log.isInfoEnabled())
        {
            _log.info(this.getClass().getName() + ".approveSelection - in");
            
            if (_log.isDebugEnabled())
            {
                _log.debug(this.getClass().getName() 
                        + ".approveSelection - Selected File: " + this.getSelectedFile());
                _log.debug(this.getClass().getName() 
                        + ".approveSelection - Filter Desc: " + this.getFileFilter().getDescription());
            }
        }
        
        //  Do not adjust save path to include extension if file or path already exists...
        if (this.getFileFilter() instanceof AudioMediaFileFilter 
                && !this.getSelectedFile().exists())
        {
        
            //  For save dialogs, appending extension
        
            AudioMediaFileFilter    fd = (AudioMediaFileFilter) this.getFileFilter();
            // The name is adjusted only when the audio filter is active and the chosen file does
            // not exist yet. Existing files are approved exactly as picked.
            String                  selected_ext = fd.getExtension(this.getSelectedFile());
            // An empty extension from a trailing dot counts as none, so "song." also gets the
            // preferred extension.
            if ((selected_ext != null) && (selected_ext.length() <= 0))
            {
                selected_ext = null;
            }
        
            File    reqfile = null;
            
            //  If there is no extension, we'll append the preferred one 
            if (selected_ext == null) 
            {
                String  path_str = this.getSelectedFile().getName().trim();
                if (_log.isDebugEnabled())
                {
                    _log.debug(this.getClass().getName() 
                            + ".approveSelection - No Extension - Selected File, name part: " + path_str);
                }
            
                // A dot is added only when missing, so "song" and "song." both become "song.wav",
                // never "song..wav". A name that already has another extension, such as
                // "song.mp3", is left as it is.
                if (!path_str.endsWith("."))
                {
                    path_str += ".";
                }
            
                //  Build the new file name with the filter's preferred extension.
                String  new_filename = path_str + fd.getPreferredExtension().trim();
            
                if (_log.isDebugEnabled())
                {
                    _log.debug(this.getClass().getName() 
                            + ".approveSelection - No Extension - Selected File, path part: " + this.getSelectedFile().getPath());
                    _log.debug(this.getClass().getName() 
                        + ".approveSelection - No Extension - Selected File, parent part: " + this.getSelectedFile().getParent());
                }
            
                // The new name is resolved against the parent of the original selection, so the
                // chosen folder is kept.
                reqfile = new File(this.getSelectedFile().getParentFile(), new_filename);
            
                if (_log.isDebugEnabled())
                {
                    _log.debug(this.getClass().getName() 
                            + ".approveSelection - No Extension - Selected File with extension: " + reqfile.toString());
                }
            
                // This runs before super.approveSelection, so anyone reading getSelectedFile after
                // approval sees the extended name.
                this.setSelectedFile(reqfile);
            }
        }
            
        if (_log.isDebugEnabled())
        {
            _log.debug(this.getClass().getName() 
                        + ".approveSelection - Check Desc 1: " + this.getFileFilter().getDescription());
        }
        
        super.approveSelection();
        
        if (_log.isInfoEnabled())
        {
            if (_log.isDebugEnabled())
            {
                _log.debug(this.getClass().getName() 
                            + ".approveSelection - Check Desc 2: " + this.getFileFilter().getDescription());
            }
            
            _log.info(this.getClass().getName() + ".approveSelection - out");
        }
    }
}
