package at.sollaria.knowledgepulse.helpers;

/**
 * Contains all types of skin elements which can by loaded from skins.
 */

@Deprecated
public enum SkinIconType
{
    /**
     * Only the single-path constructor is used, so mRelPathNew stays null and only the old path is
     * set.
     */
    UNDEFINED("no. dont use");


    private String mRelPathOld; // relative path and filename to the skin (dir), not containing leading './'
    private String mRelPathNew; // relative path and filename to the skin, not containing leading './'

    SkinIconType(String relPath)
    {
        mRelPathOld = relPath;
    }

    SkinIconType(String relPathOld, String relPathNew)
    {
        mRelPathOld = relPathOld;
        mRelPathNew = relPathNew;
    }

    /**
     * Adds the relative path to the destination skinDir and gives back a full path.
     */
    public String getRelativePathForSkin(String destSkinDir)
    {
        // Strips at most one trailing slash. For example, "skins/a/" becomes "skins/a". No
        // separator is added, so the relative path must bring its own. A null destSkinDir throws.
        if (destSkinDir.endsWith("/"))
            return destSkinDir.substring(0, destSkinDir.length()-1) + mRelPathNew;
        else
            return destSkinDir + mRelPathNew;
    }

    public String getRelativePath()
    {
        return mRelPathNew;
    }

    /**
     * Adds the old relative path to the destination skinDir and gives back a full path.
     */
    public String getOldRelativePathForSkin(String destSkinDir)
    {
        if (destSkinDir.endsWith("/"))
            return destSkinDir.substring(0, destSkinDir.length()-1) + mRelPathOld;
        else
            return destSkinDir + mRelPathOld;
    }

    public String getOldRelativePath()
    {
        return mRelPathOld;
    }

    public static int getSkinVersion() {
        return 176010401;
    }
}
