/*
 * Immutable pair of a source file name and the name to store it under on the device, plus an
 * ordering index. Ordering uses only the index, while equals and hashCode use only the device
 * name, so two pairs with equal index and different names compare as 0 yet are unequal.
 */
package dtv.hardware.vf.storefile;

public class FileAsPair
	implements Comparable<FileAsPair>
{
    private final int index_;
    private final String file_;
    private final String fileAs_;

    public FileAsPair (int idx, String f, String as)
    {
        index_ = idx;
        file_ = f;
        fileAs_ = as;
    }

    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo (FileAsPair argO)
    {
        // E.g. indexes 2 and 5 give -1, and 5 and 2 give 1.
        if (index() == argO.index())
        {
            return 0;
        }
        else if (index() < argO.index())
        {
            return -1;
        }
        return 1;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals (Object argObj)
    {
        if (!(argObj instanceof FileAsPair))
        {
            return false;
        }
        return fileAs_.equals(((FileAsPair)argObj).fileAs_);
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode ()
    {
        return fileAs_.hashCode();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString ()
    {
        // E.g. "3:a.tgz as b.tgz".
        return index_ + ":" + file_ + " as " + fileAs_;
    }

    /**
     * @return the file
     */
    String file ()
    {
        return file_;
    }

    /**
     * @return the fileAs
     */
    String fileAs ()
    {
        return fileAs_;
    }

    /**
     * @return the index
     */
    int index ()
    {
        return index_;
    }
}
