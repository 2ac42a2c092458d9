/*
 * Downloads one file from an FTP server and reports each stage to a listener. downloadSingleFile
 * connects through openConnect, then lists the remote path to learn whether it is a file and how
 * big it is. It streams the file into a local file while turning the byte count into a percent,
 * then confirms the transfer with the server. Every call reuses the one FTPClient held in
 * ftpClient, so calls on one instance must not overlap. Whatever happens after connecting, the
 * client is disconnected at the end and the listener's last event is FTP_DISCONNECT_SUCCESS.
 */
package cn.meltazo.w100.ftp;

import com.meltazo.cw100.MainActivity;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a file from the update server's FTP site, telling a DownLoadProgressListener each
 * step (the MainActivity.FTP_* names) and the progress in percent.
 */
public class FTP
{
	/** The update server; the name is resolved like any other, on FTP's own port. */
	private String hostName = "update.example";
	private int serverPort = FTPClient.DEFAULT_PORT;
	private String userName = "W100";
	private String password = "YOUR_PASSWORD";
	private FTPClient ftpClient = new FTPClient();

	/**
	 * Receives each step of a download: FTP_DOWN_LOADING carries the percent done, FTP_DOWN_SUCCESS
	 * the downloaded file; file is null for every other step.
	 */
	public interface DownLoadProgressListener
	{
		void onDownLoadProgress(String currentStep, long downProcess, File file);
	}

	/**
	 * Fetches serverPath into localPath/fileName over a passive binary transfer. A connection
	 * that fails, a file missing on the server or a transfer that breaks is reported to the
	 * listener and then thrown.
	 */
	public void downloadSingleFile(String serverPath, String localPath, String fileName, DownLoadProgressListener listener) throws Exception
	{
		try
		{
			// A failed connect or refused login is caught here, outside the try whose finally
			// disconnects, so the listener sees FTP_CONNECT_FAIL and no disconnect event.
			openConnect();
		}
		catch (IOException e)
		{
			listener.onDownLoadProgress(MainActivity.FTP_CONNECT_FAIL, 0, null);
			throw e;
		}
		listener.onDownLoadProgress(MainActivity.FTP_CONNECT_SUCCESSS, 0, null);
		try
		{
			FTPFile[] files = ftpClient.listFiles(serverPath);
			// An empty listing and a first entry that is not a plain file both count as missing.
			if (files.length == 0 || !files[0].isFile())
			{
				listener.onDownLoadProgress(MainActivity.FTP_FILE_NOTEXISTS, 0, null);
				throw new FileNotFoundException(serverPath);
			}
			// The listed size is the divisor for the percent; a size of 0 means no
			// FTP_DOWN_LOADING events at all.
			long serverSize = files[0].getSize();
			File localDir = new File(localPath);
			localDir.mkdirs();
			File localFile = new File(localDir, fileName);

			InputStream in = ftpClient.retrieveFileStream(serverPath);
			if (in == null)
			{
				listener.onDownLoadProgress(MainActivity.FTP_DOWN_FAIL, 0, null);
				throw new IOException(ftpClient.getReplyString());
			}
			OutputStream out = new FileOutputStream(localFile);
			long localSize = 0;
			long process = 0;
			try
			{
				byte[] buffer = new byte[4096];
				int length;
				while ((length = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, length);
					localSize += length;
					// Reported once for each whole percent reached
					long nowProcess = serverSize > 0 ? localSize * 100 / serverSize : 0;
					// Example: with serverSize 200000, the first 4096-byte chunk gives 4096 * 100
					// / 200000 = 2, so the listener gets 2 and never 1; a percent is sent only
					// when it rises.
					if (nowProcess > process)
					{
						process = nowProcess;
						listener.onDownLoadProgress(MainActivity.FTP_DOWN_LOADING, process, null);
					}
				}
			}
			finally
			{
				// Both streams are closed before completePendingCommand, as Commons Net needs the
				// data stream finished before it reads the server's final reply. An IOException
				// while copying passes through here and the outer finally, so the only listener
				// event is the disconnect.
				out.close();
				in.close();
			}
			if (!ftpClient.completePendingCommand())
			{
				// A transfer the server reports as failed leaves no partial file behind.
				localFile.delete();
				listener.onDownLoadProgress(MainActivity.FTP_DOWN_FAIL, process, null);
				throw new IOException(ftpClient.getReplyString());
			}
			listener.onDownLoadProgress(MainActivity.FTP_DOWN_SUCCESS, 100, localFile);
		}
		finally
		{
			if (ftpClient.isConnected())
			{
				ftpClient.disconnect();
				listener.onDownLoadProgress(MainActivity.FTP_DISCONNECT_SUCCESS, 0, null);
			}
		}
	}

	private void openConnect() throws IOException
	{
		// The timeout is set before connect so that it bounds the connect itself.
		ftpClient.setConnectTimeout(10000);
		ftpClient.connect(hostName, serverPort);
		// The greeting is checked first, and the login is tried only when the greeting is a
		// positive completion; either refusal disconnects before throwing.
		if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) || !ftpClient.login(userName, password))
		{
			String reply = ftpClient.getReplyString();
			ftpClient.disconnect();
			throw new IOException("FTP server refused: " + reply);
		}
		// Passive mode is set after connecting because Commons Net resets the data connection mode
		// on every connect; binary type keeps the bytes from line-ending conversion.
		ftpClient.enterLocalPassiveMode();
		ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
	}
}
