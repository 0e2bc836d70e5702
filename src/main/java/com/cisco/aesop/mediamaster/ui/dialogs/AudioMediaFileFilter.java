package com.cisco.aesop.mediamaster.ui.dialogs;

import com.cisco.aesop.mediamaster.MMLog;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * TODO - Move audio mime-type constants to some common, shared class/location 
 * 
 * File filter for audio media file extensions.
 */
public class AudioMediaFileFilter
    extends FileFilter
{

    //
    //  CONSTANTS
    //
    
    public static final MMLog _log = MMLog.Factory.getInstance();
    
    //  Set of standard audio file extensions that may be associated with a MIME Type 
    public static final String MEDIA_FILE_EXTENSION_AUDIO_WAVE[] = 
             {"wav", "wave"};
    
    //
    //  INSTANCE DATA
    //
    
    //  White-listed extensions for this audio data flavor object.
    private String  mediaExtensionForms_[] = null;
    
    //
    //  CONSTRUCTOR METHODS
    //
    
    public AudioMediaFileFilter(String[] types) 
    {
        // The array is kept by reference, not copied. A null array, or a null first entry, makes
        // accept reject every non-directory file.
        mediaExtensionForms_ = types;
    }
  
    //
    //  FILE FILTER OVERRIDES METHODS
    //
    
    /**
     * Return true if this file should be shown in the directory pane, 
     * false if it shouldn't.
     *
     * @param f The File to be tested
     * @return True if the file should be shown, false otherwise
     */
    @Override
    public boolean accept(File f) 
    {
        // Directories always pass, so the user can still browse into folders whatever the
        // extension list holds.
        if (f.isDirectory()) 
        {
            return true;
        }
  
        //  Without a set of approved type forms, filter...
        if (mediaExtensionForms_ == null) 
        {
            return false;
        }
        else if (mediaExtensionForms_[0] == null)  // Special - filter out all files
        {                                                
            // A null first entry hides every file, even when later entries are set.
            return false;
        }
        
        boolean     foundMatch = false;
        String      extFromName = getExtension(f);
        
        if (extFromName != null) 
        {
            // Matching ignores case, so "Song.WAV" passes for "wav". Null entries after the first
            // are skipped, not treated as wildcards.
            for (int i = 0; (i < mediaExtensionForms_.length) && !foundMatch; i++) 
            {  
                if (mediaExtensionForms_[i] == null) 
                {
                    continue;
                }
                else if (extFromName.equalsIgnoreCase(mediaExtensionForms_[i])) 
                {
                    foundMatch = true;
                }
            }
        }
            
        return foundMatch;
    }

    /**
     * Return the description of this filter.  The description is what the user 
     * would see listed in their open/save file dialog.
     * 
     * @return the description of this filter
     */
    @Override
    public String getDescription() 
    {
        return "WAVE (wav) audio files";
    }    
    
    //
    //  PUBLIC METHODS
    //
    
    /**
     * Returns the extension of this file.  The retrieved string will be null 
     * if there is no extension or the file is a directory.
     *
     * @param f   The {@link File}
     * 
     * @return The extension - null, or the trimmed text after the last "." (may be empty)
     */
    public String getExtension(File f) 
    {
        if (f.isDirectory()) 
        {
            return null;
        }
      
        String  actual_name = f.getName();
        String  extension = null;
        
        // The last dot wins, so "a.b.wav" gives "wav". A name with no dot yields null.
        int     idx = actual_name.lastIndexOf(".");
        
        //  Need to cover "." at end of string, ".png" as well as "hello.png"
        if ((idx >= 0) && (idx < actual_name.length())) 
        {
            // A trailing dot, as in "song.", yields "" rather than null. A name like ".wav" yields
            // "wav".
            extension = actual_name.substring(idx+1).trim();
            return extension;
        }
        
        return null;
    }
    
    /**
     * Extension is returned without ".".
     * 
     * @return preferred extension (empty string if none is set)
     */
    public String getPreferredExtension() 
    {
        // The first entry doubles as the preferred extension, so the wave set gives "wav".
        if (mediaExtensionForms_ != null && mediaExtensionForms_[0] != null) 
        {
            return mediaExtensionForms_[0];
        }
        return "";
    }
    
}
