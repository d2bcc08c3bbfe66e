/*
 * Moves files between local disk and remote hosts over SFTP (through JSch) and plain FTP (through
 * Commons Net), lists and checks remote files, and runs a remote shell command. Every SFTP
 * operation opens its own session through connectSFTPServer and works inside the given remote
 * directory. Its finally block then exits the channel and disconnects the session, so no
 * connection outlives a call. Failures are printed rather than thrown, and callers learn of them
 * through a return code (0 for success, 1 for failure) or a null list.
 */
package com.brisarix.utility;

import com.brisarix.automation.property.PropertyManager;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.net.ftp.FTPClient;

public class FTPUtility {

	/**
	 * Returns the paths of the regular files directly inside dirPath, skipping subdirectories.
	 * Each path is built by plain string concatenation, so dirPath needs a trailing separator:
	 * "/tmp/in/" plus "a.txt" gives "/tmp/in/a.txt".
	 */
	public static String[] getAllAbsoluteFilesName(String dirPath) {
		// Creating a File object for directory
		File folder = new File(dirPath);
		File[] listOfFiles = folder.listFiles();
		ArrayList<String> fileNames = new ArrayList<String>();
		ArrayList<String> absoluteFileNames = new ArrayList<String>();
		for (int i = 0; i < listOfFiles.length; i++) {
			if (listOfFiles[i].isFile()) {
				fileNames.add(listOfFiles[i].getName());
			}
		}
		for (String strFileName : fileNames) {
			absoluteFileNames.add(dirPath + strFileName);
		}

		return absoluteFileNames.toArray(new String[absoluteFileNames.size()]);
	}

	/**
	 * Opens an SSH session on port 22 with password authentication, then an SFTP channel on that
	 * session. Host key checking is strict, so a host missing from known_hosts, or one whose key
	 * has changed, makes connect throw. channelSftp is assigned only after both connects succeed,
	 * so any failure closes what was opened and returns null, which every caller tests first.
	 */
	public static ChannelSftp connectSFTPServer(String ipAddress, String userName, String password) {
		int SFTPPORT = 22;
		Session session = null;
		Channel channel = null;
		ChannelSftp channelSftp = null;
		try {
			JSch jsch = new JSch();
			// The server's host key must be in the user's known_hosts file, as for ssh.
			jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
			session = jsch.getSession(userName, ipAddress, SFTPPORT);
			session.setPassword(password);
			java.util.Properties config = new java.util.Properties();
			config.put("StrictHostKeyChecking", "yes");
			session.setConfig(config);
			session.connect();
			channel = session.openChannel("sftp");
			channel.connect();
			channelSftp = (ChannelSftp) channel;
		} catch (Exception e) {
			if (channelSftp != null)
				channelSftp.exit();
			if (channel != null)
				channel.disconnect();
			if (session != null)
				session.disconnect();
			e.printStackTrace();
		}
		return channelSftp;
	}

	/**
	 * Uploads each local path in fileTransmit into remoteDirectory under its bare file name,
	 * overwriting any remote file of that name. Returns 0 on success and 1 if connecting fails or
	 * any upload throws. Files sent before a failure stay on the server.
	 */
	public static int remoteFileTransferSFTP(String ipAddress, String userName, String password, String remoteDirectory,
			List<String> fileTransmit) {
		int checkFlag = 0;
		ChannelSftp channelSftp = connectSFTPServer(ipAddress, userName, password);
		if (channelSftp == null)
			return 1;
		try {
			if (!channelSftp.isConnected())
				return 1;
			for (int i = 0; i < fileTransmit.size(); i++) {
				channelSftp.cd(remoteDirectory);
				File f = new File(fileTransmit.get(i));
				try (FileInputStream in = new FileInputStream(f)) {
					channelSftp.put(in, f.getName(), ChannelSftp.OVERWRITE);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			checkFlag = 1;
		} finally {
			// Closing the channel does not end the SSH session opened in connectSFTPServer, so the
			// session is fetched from the channel and disconnected here as well.
			channelSftp.exit();
			try {
				Session session = channelSftp.getSession();
				session.disconnect();
			} catch (JSchException e) {
				e.printStackTrace();
			}
			channelSftp.disconnect();
		}
		if (checkFlag == 0) {
			return 0;
		} else
			return checkFlag;
	}

	/**
	 * Downloads files from remoteDirectory into localDestDir. The local path is built by
	 * concatenation, so localDestDir needs a trailing separator. A single name containing * is
	 * treated as a glob and expanded with ls; any other list is fetched name by name. Returns 0 or
	 * 1, as uploads do.
	 */
	public static int remoteFileRetrieveSFTP(String ipAddress, String userName, String password, String remoteDirectory,
			List<String> fileRetrieve, String localDestDir) {
		int checkFlag = 0;
		ChannelSftp channelSftp = connectSFTPServer(ipAddress, userName, password);
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		if (channelSftp == null)
			return 1;
		try {
			if (!channelSftp.isConnected())
				return 1;
			if (!fileRetrieve.isEmpty()) {
				if (fileRetrieve.size() == 1 && fileRetrieve.get(0).contains("*")) {
					channelSftp.cd(remoteDirectory);
					Vector<ChannelSftp.LsEntry> list = channelSftp.ls(fileRetrieve.get(0));
					for (ChannelSftp.LsEntry entry : list) {
						// Entries such as . and .., or names carrying a path separator, are
						// skipped so that every local target stays directly inside localDestDir.
						if (!isPlainFileName(entry.getFilename()))
							continue;
						channelSftp.get(entry.getFilename(), localDestDir + entry.getFilename());
					}
				} else {
					for (int i = 0; i < fileRetrieve.size(); i++) {
						channelSftp.cd(remoteDirectory);
						byte[] buffer = new byte[1024];
						bis = new BufferedInputStream(channelSftp.get(fileRetrieve.get(i)));
						File newFile = new File(localDestDir + fileRetrieve.get(i));

						OutputStream os = new FileOutputStream(newFile);
						bos = new BufferedOutputStream(os);
						int readCount;
						// Copies the remote stream in 1024-byte chunks until read stops returning
						// a positive count, which marks the end of the stream.
						while ((readCount = bis.read(buffer)) > 0) {
							bos.write(buffer, 0, readCount);
						}
						bis.close();
						bos.close();
					}
				}
			}
		} catch (Exception ex) {
			try {
				bis.close();
				bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
			checkFlag = 1;
		} finally {
			channelSftp.exit();
			try {
				Session session = channelSftp.getSession();
				session.disconnect();
			} catch (JSchException e) {
				e.printStackTrace();
			}
			channelSftp.disconnect();
		}
		if (checkFlag == 0) {
			return 0;
		} else
			return checkFlag;
	}

	/**
	 * True only for a non-empty name that is not . or .., has no / or \ and is its own last path
	 * component. For example, "a.csv" passes while "../a.csv" and "dir/a.csv" fail.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && new File(name).getName().equals(name);
	}

	/**
	 * Resolves the host, then connects on the standard FTP port and logs in. The client is
	 * returned even after a failure, in which case it has been disconnected, so callers must check
	 * isConnected.
	 */
	public static FTPClient connectFTPServer(String ipAddress, String userName, String password) {
		FTPClient ftp = new FTPClient();
		try {
			InetAddress ftpHost = InetAddress.getByName(ipAddress);
			ftp.connect(ftpHost.getHostName(), FTPClient.DEFAULT_PORT);
			ftp.login(userName, password);
		} catch (Exception e) {
			disConnect(ftp);
			e.printStackTrace();
		}
		return ftp;
	}

	/**
	 * Uploads one local file in binary mode under its bare name, into remoteDirectory when one is
	 * given and otherwise into the login directory. Returns 1 if the client is not connected, the
	 * directory change is refused, storeFile reports false or anything throws. The finally block
	 * disconnects the client even on the early returns.
	 */
	public static int remoteFileTransfer(String ipAddress, String userName, String password, String remoteDirectory,
			String fileTransmit) {
		int flagCheck = 0;
		FTPClient ftp = null;
		try {
			ftp = connectFTPServer(ipAddress, userName, password);
			if (!ftp.isConnected())
				return 1;
			// Binary type keeps the bytes unchanged, whereas the client's default ASCII type may
			// rewrite line endings.
			ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
			if (remoteDirectory != null && remoteDirectory.trim().length() > 0) {
				if (!ftp.changeWorkingDirectory(remoteDirectory))
					return 1;
			}
			File f = new File(fileTransmit);
			boolean retValue;
			try (FileInputStream in = new FileInputStream(f)) {
				retValue = ftp.storeFile(f.getName(), in);
			}
			if (!retValue)
				flagCheck = 1;
		} catch (Exception e) {
			e.printStackTrace();
			flagCheck = 1;
		} finally {
			disConnect(ftp);
		}
		if (flagCheck == 0) {
			return 0;
		} else
			return flagCheck;
	}

	/**
	 * Always returns 0, and a failure while disconnecting is only printed.
	 */
	public static int disConnect(FTPClient ftp) {
		try {
			ftp.disconnect();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return 0;
	}

	public static int getRemoteFile(String fileName) {
		int checkFlag = 0;
		if (checkFlag == 0) {
			return 0;
		} else
			return checkFlag;
	}

	/**
	 * Lists the names in remoteDirectory that match the ls pattern. Returns null if connecting or
	 * the cd fails, and an empty list if the listing itself throws.
	 */
	public static List<String> getRemoteFileListSFTP(String ipAddress, String userName, String password,
			String remoteDirectory, String pattern) {
		// Stays null when the remote directory cannot be entered.
		List<String> al = null;
		ChannelSftp channelSftp = connectSFTPServer(ipAddress, userName, password);
		if (channelSftp == null)
			return null;
		try {
			if (!channelSftp.isConnected())
				return null;
			channelSftp.cd(remoteDirectory);
			al = new ArrayList<String>();
			Vector<ChannelSftp.LsEntry> list = channelSftp.ls(pattern);
			for (ChannelSftp.LsEntry entry : list) {
				al.add(entry.getFilename());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			channelSftp.exit();
			try {
				Session session = channelSftp.getSession();
				session.disconnect();
			} catch (JSchException e) {
				e.printStackTrace();
			}
			channelSftp.disconnect();
		}
		return al;
	}

	/**
	 * Checks pair by pair whether fileNames[i] exists in remoteDirs[i], comparing names
	 * case-insensitively against a * listing, and returns one Boolean per pair in order. Null
	 * means no connection, empty or mismatched input lists, or an error on any pair. For example,
	 * names [a.txt, B.csv] with dirs [/in, /out] yield [true, false] when only /in/A.TXT exists.
	 */
	public static List<Boolean> fileExistRemoteSFTP(String ipAddress, String userName, String password,
			List<String> fileNames, List<String> remoteDirs) {
		List<Boolean> resultList = new ArrayList<Boolean>();
		ChannelSftp channelSftp = connectSFTPServer(ipAddress, userName, password);
		int filefound = 0;
		if (channelSftp == null)
			return null;
		try {
			if (!channelSftp.isConnected() || fileNames.size() == 0 || (fileNames.size() != remoteDirs.size()))
				return null;
			for (int i = 0; i < fileNames.size(); i++) {
				// The flag is reset for each pair so that a match for one file cannot carry over
				// to the next.
				filefound = 0;
				channelSftp.cd(remoteDirs.get(i));
				Vector<ChannelSftp.LsEntry> list = channelSftp.ls("*");
				for (ChannelSftp.LsEntry entryList : list) {
					if (entryList.getFilename().equalsIgnoreCase(fileNames.get(i))) {
						filefound = 1;
						break;
					}
				}
				if (filefound == 0) {
					resultList.add(false);
				} else
					resultList.add(true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			channelSftp.exit();
			try {
				Session session = channelSftp.getSession();
				session.disconnect();
			} catch (JSchException e) {
				e.printStackTrace();
			}
			channelSftp.disconnect();
		}
		return resultList;
	}

	/**
	 * Runs cmd over an SSH exec channel on port 22, with the same strict host key check, and
	 * collects its standard output line by line. Standard error is not read. On an exception the
	 * lines read so far are returned.
	 */
	public static List<String> executeCommandSFTP(String ipAddress, String userName, String password, String cmd) {
		int SFTPPORT = 22;
		Session session = null;
		ChannelExec channel = null;
		String msg = null;
		List<String> messages = new ArrayList<>();
		try {
			JSch jsch = new JSch();
			// The server's host key must be in the user's known_hosts file, as for ssh.
			jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
			session = jsch.getSession(userName, ipAddress, SFTPPORT);
			session.setPassword(password);
			java.util.Properties config = new java.util.Properties();
			config.put("StrictHostKeyChecking", "yes");
			session.setConfig(config);
			session.connect();
			channel = (ChannelExec) session.openChannel("exec");
			channel.setCommand(cmd);
			channel.connect();
			BufferedReader in = new BufferedReader(new InputStreamReader(channel.getInputStream()));
			// readLine returns null only when the command's output stream closes, so this loop
			// waits until the remote command has finished writing.
			while ((msg = in.readLine()) != null) {
				messages.add(msg);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			session.disconnect();
		}
		return messages;
	}

	public static void main(String[] args) {
		// Reads the host and credentials from the resource bundle and prints the output of pwd run
		// on that host.
		PropertiesConfiguration p = PropertyManager.getResourceBundle();
		List<String> list = executeCommandSFTP(p.getString("sftp.host"), p.getString("sftp.username"),
				p.getString("sftp.password"), "pwd");
		for (String str : list)
			System.out.println("Line :::" + str);
	}

}
