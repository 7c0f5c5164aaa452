package edu.jhu.pha.ivoa;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.ClosedByInterruptException;

/**
 * A Task which downloads data in a background thread to a temp file.
 *
 */
public class DownloadTask
  extends Task
{
//**************************************************************************
//  PUBLIC STATIC DATA MEMBERS
//**************************************************************************
  public static final String  LOCAL_FILE_PROPERTY   = "LocalFile";

//**************************************************************************
//  CONSTRUCTORS
//**************************************************************************

  /**
   * Construct a DownloadTask for the specified URL, with temp file name
   * based on the URL name, and the specified extension.
   *
   * @param nameURLPair NameURLPair. Access using getNameURLPair.
   * @param filenameSuffix Temp file name suffix, including '.'.
   */
  public
  DownloadTask(
    NameURLPair nameURLPair,
    String      filenameSuffix
  )
  {
    this(nameURLPair,filenameSuffix,true);
  }

  /**
   * Construct a DownloadTask for the specified URL, with temp file name
   * based on the URL name, and the specified extension.  The file
   * will be deleted on exit if the specified tempFile flag is
   * <code>true</code>, and not if the flag is <code>false</code>.
   *
   * @param nameURLPair NameURLPair. Access using getNameURLPair.
   * @param filenameSuffix Temp file name suffix, including '.'.
   * @param tempFile If <CODE>true</CODE>, creates a temporary file whose
   *                 lifetime is only until the program completes.  If
   *                 <CODE>false</CODE>, creates file in default download
   *                 directory.
   */
  public
  DownloadTask(
    NameURLPair nameURLPair,
    String      filenameSuffix,
    boolean     tempFile
  )
  {
    this(nameURLPair,nameURLPair.getName(),filenameSuffix,tempFile);
  }

  /**
   * Construct a DownloadTask for the specified URL, with the specified
   * temp file name prefix and extension.  The temp file will be deleted
   * on exit.
   *
   * @param nameURLPair NameURLPair. Access using getNameURLPair.
   * @param filenamePrefix Temp file name prefix (whose last characters
   *                       will be numeric if one or more files with this
   *                       prefix already exist).
   * @param filenameSuffix Temp file name suffix, including '.'.
   */
  public
  DownloadTask(
    NameURLPair nameURLPair,
    String      filenamePrefix,
    String      filenameSuffix
  )
  {
    this(nameURLPair,filenamePrefix,filenameSuffix,true);
  }

  /**
   * Construct a DownloadTask for the specified URL, with the specified
   * file name prefix and extension.  The file will be deleted on exit
   * if the specified tempFile flag is <code>true</code>, and not if the
   * flag is <code>false</code>.
   *
   * @param nameURLPair NameURLPair. Access using getNameURLPair.
   * @param filenamePrefix Temp file name prefix (whose last characters
   *                       will be numeric if one or more files with this
   *                       prefix already exist).
   * @param filenameSuffix Temp file name suffix, including '.'.
   * @param tempFile If <CODE>true</CODE>, creates a temporary file whose
   *                 lifetime is only until the program completes.  If
   *                 <CODE>false</CODE>, creates file in default download
   *                 directory.
   */
  public
  DownloadTask(
    NameURLPair nameURLPair,
    String      filenamePrefix,
    String      filenameSuffix,
    boolean     tempFile
  )
  {
    //---------------------------------------------------------------------
    //  Construct superclass.
    //---------------------------------------------------------------------

    super( nameURLPair.getName(), "" );

    //---------------------------------------------------------------------
    //  Set internal members with passed values.
    //---------------------------------------------------------------------

    setNameURLPair(nameURLPair);
    setFilenamePrefix(filenamePrefix);
    setFilenameSuffix(filenameSuffix == null ? "" : filenameSuffix);
    setIsTempFile(tempFile);
  }

//**************************************************************************
//  PUBLIC INSTANCE METHODS
//**************************************************************************

  /**
   * Returns the local temp file to which data was retrieved.
   *
   * @return Null if no file has yet been acquired or if error during
   *         acquisition.
   */
  public File
  getLocalFile()
  {
    return(_localFile);
  }

  /**
   * Get filename prefix associated with download file.
   *
   * @return Download file name prefix (whose last characters
   *         will be numeric if one or more files with this
   *         prefix already exist).
   */
  public String
  getFilenamePrefix()
  {
    return(_filenamePrefix);
  }

  /**
   * Get filename suffix associated with download file.
   *
   * @return Download file name suffix.
   */
  public String
  getFilenameSuffix()
  {
    return(_filenameSuffix);
  }

  /**
   * Get NameURLPair for this download.
   *
   * @return Download NameURLPair.
   */
  public NameURLPair
  getNameURLPair()
  {
    return(_nameURLPair);
  }

  /**
   * Get flag indicating whether created local file is temporary to
   * program execution or not.
   *
   * @return Boolean flag for whether or not local file is temporary to
   *         program execution.  <CODE>true</CODE> if so, <CODE>false</CODE>
   *         otherwise.
   */
  public boolean
  isTempFile()
  {
    return(_isTempFile);
  }

  /**
   * Executes the download, writing all output to the local file.
   */
  public void
  execute()
  {
    try
    {
      //-------------------------------------------------------------------
      //  Configure task.
      //-------------------------------------------------------------------

      setMessage("Retrieving data from "+getNameURLPair().getURL());

      //-------------------------------------------------------------------
      //  Create file and streams.
      //-------------------------------------------------------------------

      File  file  =
        (isTempFile()
         ? createTempFile(getFilenamePrefix(),getFilenameSuffix(),true)
         : createTempFile(".",getFilenamePrefix(),getFilenameSuffix(),false)
        );

      BufferedInputStream in =
          new BufferedInputStream(getNameURLPair().getURL().openStream());
      BufferedOutputStream out =
          new BufferedOutputStream(new FileOutputStream(file));
      byte[] buf = new byte[8192];
      int n;

      //-------------------------------------------------------------------
      //  Read data into temp file.
      //-------------------------------------------------------------------

      setMessage("Connected.");

      int totalBytesRead  = 0;

      for (n = in.read(buf, 0, buf.length); n != -1 && !isInterrupted(); n = in.read(buf, 0, buf.length) )
      {
        out.write(buf, 0, n);

        totalBytesRead  += n;

        setMessage(totalBytesRead+" bytes read.");
      }

      out.flush();
      out.close();
      in.close();

      //-------------------------------------------------------------------
      //  Save created temp file.
      //-------------------------------------------------------------------

      //  An interrupted download is cancelled, not published.
      if ( isInterrupted() )
        setStatus(CANCELLED);
      else
        setLocalFile(file);
    }
    catch ( ClosedByInterruptException e )
    {
      setStatus(CANCELLED);
    }
    catch ( Exception e )
    {
      ErrorPrompter.showErrorDialog(null,"Problem retrieving data.",e);

      setStatus(ERROR);
    }
  }

  /**
   * Create a temp image file using the specified prefix and suffix
   * in the system temp directory.
   * The file is just the name of a file, it does not exist.
   *
   * @param prefix Prefix preceding file name.  If file exists, numeric
   *               suffix will be added.
   * @param suffix Suffix trailing file name.  If file exists, numeric
   *               suffix will be added before
   * @param deleteOnExit Flag causing whether the temp file will
   *        <CODE>true</CODE> if it will be deleted upon exit, or
   *        <CODE>false</CODE> otherwise.
   * @return Temporary image file name.
   */
  public static File
  createTempFile(
    String  prefix,
    String  suffix,
    boolean deleteOnExit
  )
  {
    return(
      createTempFile(
        System.getProperty("java.io.tmpdir"),
        prefix,
        suffix,
        deleteOnExit
      )
    );
  }

  /**
   * Create a File using the specified prefix and suffix.  The directory
   * in which the file is created is also specified.  The file is just
   * the name of a file, it does not exist.
   *
   * @param dir Directory in which the temp file will be created.
   * @param prefix Prefix preceding file name.  If file exists, numeric
   *               suffix will be added.
   * @param suffix Suffix trailing file name.  If file exists, numeric
   *               suffix will be added before
   * @param deleteOnExit Flag causing whether the temp file will
   *        <CODE>true</CODE> if it will be deleted upon exit, or
   *        <CODE>false</CODE> otherwise.
   * @return Temporary image file name.
   */
  public static File
  createTempFile(
    String  dir,
    String  prefix,
    String  suffix,
    boolean deleteOnExit
  )
  {
    File result;

    File  tmpDir  = new File(dir);

    try
    {
      result  = new File(tmpDir,prefix+suffix);

      //  Need to cycle through integer suffixes until a non-existing file
      //  is found (if such a file exists already.
      int seq = 1;

      while ( result.exists() )
      {
        result  = new File(tmpDir,prefix+"_"+seq+suffix);
        seq++;
      }

      if ( deleteOnExit )
      {
        result.deleteOnExit();
      }
    }
    catch ( Exception e )
    {
      ErrorPrompter.showErrorDialog(null,"Problem creating temp file.",e);

      result  = null;
    }

    return(result);
  }

//**************************************************************************
//  PROTECTED METHODS
//**************************************************************************

  /**
   * Set name of local temp file in which download was saved.
   */
  protected void
  setLocalFile(
    File  localFile
  )
  {
    Object  oldValue  = getLocalFile();

    _localFile  = localFile;

    getPropertyChangeSupport().firePropertyChange(
      LOCAL_FILE_PROPERTY,
      oldValue,
      localFile
    );
  }

  /**
   * Set NameURLPair for this download.
   *
   * @param nameURLPair Download NameURLPair.
   */
  protected void
  setNameURLPair(
    NameURLPair nameURLPair
  )
  {
    _nameURLPair  = nameURLPair;
  }

  /**
   * Set filename prefix associated with download file.
   *
   * @param filenamePrefix Download file name prefix (whose last
   *                       characters will be numeric if one or more
   *                       files with this prefix already exist).
   */
  protected void
  setFilenamePrefix(
    String  filenamePrefix
  )
  {
    _filenamePrefix = filenamePrefix;
  }

  /**
   * Set filename suffix associated with download file.
   *
   * @param filenameSuffix Download file name suffix.
   */
  protected void
  setFilenameSuffix(
    String  filenameSuffix
  )
  {
    _filenameSuffix = filenameSuffix;
  }

  /**
   * Set flag indicating whether created local file is temporary to
   * program execution or not.
   *
   * @param isTempFile Boolean flag for whether or not local file is
   *                   temporary to program execution.  <CODE>true</CODE>
   *                   if so, <CODE>false</CODE> otherwise.
   */
  protected void
  setIsTempFile(
    boolean isTempFile
  )
  {
    _isTempFile = isTempFile;
  }

//**************************************************************************
//  PROTECTED DATA MEMBERS
//**************************************************************************
  /**
   * NameURLPair for this download.
   */
  protected NameURLPair _nameURLPair;

  /**
   * Local file containing downloaded data.
   */
  protected File        _localFile;

  /**
   * Prefix of filename holding downloaded data.
   */
  protected String      _filenamePrefix;

  /**
   * Suffix of filename holding downloaded data.
   */
  protected String      _filenameSuffix;

  /**
   * Boolean flag for whether or not created local file is temporary to
   * program execution.  <CODE>true</CODE> if so, <CODE>false</CODE> otherwise.
   */
  protected boolean     _isTempFile;
}
