/*
 * Copies a file or a whole directory tree, and lists a directory's entries as closable string
 * lists that can be split into files and subdirectories. copy checks its arguments and dispatches
 * to copyFile or copyDirectory. copyDirectory lists the source with listFiles, copies plain files
 * through copyFile, then recurses into the queued subdirectories. When a target already exists, an
 * ICopyCallback's getAction chooses between overwriting, keeping and deleting first, and a null
 * callback acts as ACTION_OVERWRITE_ALL. The list types share their backing array by reference and
 * stop working once close nulls it.
 */
package com.cm.crash;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class PathOperFunc {
	
	/**
	 * Consulted only when a copy target already exists; Stub answers ACTION_OVERWRITE_ALL, so a
	 * subclass need not override anything.
	 */
	public interface ICopyCallback {
		public static abstract class Stub implements ICopyCallback {
			public int getAction() {
				return ICopyCallback.ACTION_OVERWRITE_ALL;
			}
		};
		
		/**
		 * ACTION_OVERWRITE_NONE keeps the existing target and ends the whole copy with result 1.
		 * ACTION_OVERWRITE_REMOVE deletes the target with Commons.deleteAll first.
		 * ACTION_OVERWRITE_ALL writes over it, and any other value is treated the same way as
		 * ACTION_OVERWRITE_ALL.
		 */
		public static final int ACTION_OVERWRITE_ALL = 0;
		public static final int ACTION_OVERWRITE_NONE = 1;
		public static final int ACTION_OVERWRITE_REMOVE = 2;
		
		int getAction();
	}
	
	public interface INameFilter {
	}
	
	public interface INameFilterTimeLimit extends INameFilter {
	}
	
	/**
	 * Read-only list over the caller's array; once close sets names to null, size, get and
	 * iterator throw NullPointerException.
	 */
	static class ArrayStringList implements IKStringList {
		protected String[] names = null;
		
		public ArrayStringList(String[] names) {
			super();
			if (null == names) {
				throw new NullPointerException();
			}
			
			this.names = names;
			// \note 此处不用clone，直接引用names
		}
		
		@Override
		public Iterator<String> iterator() {
			if (null == names) {
				throw new NullPointerException();
			}

			// The iterator keeps its own reference to the array, so a close() during iteration
			// does not stop an iteration already under way; next() past the end throws
			// ArrayIndexOutOfBoundsException rather than NoSuchElementException.
			final String[] snapshot = names;
			return new Iterator<String>() {
				private int index = 0;

				@Override
				public final boolean hasNext() {
					return (index < snapshot.length);
				}

				@Override
				public final String next() {
					return (snapshot[index++]);
				}

				@Override
				public final void remove() {
					throw new UnsupportedOperationException();
				}
			};
		};

		@Override
		public final int size() {
			if (null == names) {
				throw new NullPointerException();
			}

			return names.length;
		}

		@Override
		public final String get(int index) {
			if (null == names) {
				throw new NullPointerException();
			}

			return names[index];
		}
		
		@Override
		public void close() {
			names = null;
		}
	}
	
	/**
	 * Entries of one directory; getFiles and getDirectories classify the names against that
	 * directory on demand through split.
	 */
	static final class FolderStringList extends ArrayStringList implements IFilesAndFoldersStringList {
		private String directory = null;
		private ArrayStringList files = null;
		private ArrayStringList directories = null;

		public FolderStringList(String directory, String[] names) {
			super(names);
			
			this.directory = directory;
			// Null names were already rejected by super; here an empty directory path is rejected.
			if (TextUtils.isEmpty(directory)) {
				throw new IllegalArgumentException();
			}
			
			// \note 此处不用clone，直接引用names
		}

		/**
		 * Closes only the split lists not yet handed out before releasing names; a list already
		 * returned by getFiles or getDirectories is no longer held here, so its caller must close
		 * it.
		 */
		@Override
		public final void close() {
			if (null != directories) {
				directories.close();
				directories = null;
			}

			if (null != files) {
				files.close();
				files = null;
			}
			
			super.close();
		}
		
		/**
		 * Hands the files list over to the caller and clears the field, so a repeat call builds a
		 * fresh list from names. Example: names {"a","b"} where only "a" is a directory; the first
		 * call splits them into files [b] and directories [a] and returns [b]. A repeat call finds
		 * directories still held and rebuilds files as names minus "a", which is again [b].
		 * Returns null after close.
		 */
		@Override
		public final IKStringList getFiles() {
			if (null != files) {
				IKStringList files = this.files;
				this.files = null;

				return files;
			}
			
			split();
			IKStringList files = this.files;
			if (null != files) {
				this.files = null;
				return files;
			} else {
				return null;
			}
		}

		/**
		 * Same handover as getFiles, applied to the subdirectories.
		 */
		@Override
		public final IKStringList getDirectories() {
			if (null != directories) {
				IKStringList directories = this.directories;
				this.directories = null;

				return directories;
			}

			split();
			IKStringList directories = this.directories;
			if (null != directories) {
				this.directories = null;
				return directories;
			} else {
				return null;
			}
		}
		
		/**
		 * Fills whichever of files and directories is missing. With both missing it tests each
		 * name with File.isDirectory; with one present it takes the other as the names not in it,
		 * without touching the disk again. Does nothing once names is null.
		 */
		private void split() {
			if (null == directories) {
				if (null == files) {
					if (null == names) {
						return;
					}
					
					List<String> files = new ArrayList<String>();
					List<String> directories = new ArrayList<String>();
					
					for (String name : names) {
						if (new File(directory, name).isDirectory()) {
							directories.add(name);
						} else {
							files.add(name);
						}
					}

					this.files = new ArrayStringList(files.toArray(new String[files.size()]));
					this.directories = new ArrayStringList(directories.toArray(new String[directories.size()]));
				} else {
					if (null == names) {
						return;
					}
					
					// An empty files list means every name is a directory, so the whole array is
					// copied.
					if (null == files.names || 0 == files.names.length) {
						this.directories = new ArrayStringList(copyStringArray(names, names.length));
					} else {
						List<String> directories = new ArrayList<String>();
						for (String name : names) {
							if (!contains(files.names, name)) {
								directories.add(name);
							}
						}
						
						this.directories = new ArrayStringList(directories.toArray(new String[directories.size()]));
					}
				}
			} else {
				if (null == files) {
					if (null == names) {
						return;
					}
					
					if (null == directories.names || 0 == directories.names.length) {
						this.files = new ArrayStringList(copyStringArray(names, names.length));
					} else {
						List<String> files = new ArrayList<String>();
						for (String name : names) {
							if (!contains(directories.names, name)) {
								files.add(name);
							}
						}
						
						this.files = new ArrayStringList(files.toArray(new String[files.size()]));
					}
				}
			}
		}
		
		/**
		 * Linear scan with equals; the array elements must not be null.
		 */
		private static boolean contains(String[] strings, String what) {
			assert (null != strings && null != what);
			for (String string : strings) {
				if (string.equals(what)) {
					return true;
				}
			}
			
			return false;
		}
	}
	
	/**
	 * Arrays.copyOf exists only from API level 9, so older platforms copy element by element.
	 */
	private static String[] copyStringArray(String[] original, int length) {
		assert original.length > length;
		String[] newly = null;
		
		if (Build.VERSION.SDK_INT > 8) {
			newly = Arrays.copyOf(original, length);
		} else {
			newly = new String[length];
			for (int index = 0; index < length; ++index) {
				newly[index] = original[index];
			}
		}
		
		return newly;
	}

	/**
	 * Null paths throw NullPointerException and empty ones throw IllegalArgumentException. A
	 * missing source returns without doing anything, and the copy result codes are not passed back
	 * to the caller.
	 */
	public static void copy(String oldPath, String newPath, ICopyCallback callback) {
		if (oldPath == null || newPath == null) {
			throw new NullPointerException();
		}

		if (oldPath.equals("") || newPath.equals("")) {
			throw new IllegalArgumentException();
		}

		File sourceFile = new File(oldPath);
		if (!sourceFile.exists()) {
			return;
		}

		if (sourceFile.isDirectory()) {
			copyDirectory(sourceFile, newPath, callback);
		} else {
			copyFile(sourceFile, newPath, callback);
		}
	}

	/**
	 * 以文件方式copy，目标已存在时由callback决定处理方式。
	 */
	private static int copyFile(File sourceFile, String newPath, ICopyCallback callback) {
		if (null != callback) {
			sourceFile.getPath();
		}

		// Returns 1 only when ACTION_OVERWRITE_NONE kept an existing target; every other outcome,
		// whether copied or failed, returns 0, and copyDirectory halts only on 1.
		try {
			File destination = new File(newPath);
			// An existing target is kept under ACTION_OVERWRITE_NONE, when the ACTION_OVERWRITE_REMOVE
			// delete fails, or when it is a directory; otherwise it is overwritten.
			if (destination.exists()) {
				final int action = (null != callback ? callback.getAction() : ICopyCallback.ACTION_OVERWRITE_ALL);
				if (ICopyCallback.ACTION_OVERWRITE_NONE == action) {
					return 1;
				} else if (ICopyCallback.ACTION_OVERWRITE_REMOVE == action) {
					try {
						Commons.deleteAll(destination);
					} catch (Exception eee) {}
					
					if (destination.exists()) {
						return 0;
					}
				} else if (destination.isDirectory()) {
					return 0;
				}
			}
			
			// Any exception or error from the copy is swallowed, so a failing file does not end a
			// directory copy; copyDirectory carries on with the next entry.
			try {
				if (!copyFileContents(sourceFile, destination)) {
					return 0;
				}

				return 0;
			} catch (Exception ee) {
				return 0;
			} catch (Throwable t) {
				return 0;
			}
		} finally {
			if (null != callback) {
				sourceFile.getPath();
			}
		}
	}

	/**
	 * Streams the source into destination in 4096-byte chunks and reports true only if every read
	 * and write and the final flush succeeded. If the source cannot be opened, the destination is
	 * never opened, so no empty target file is created; FileOutputStream truncates an existing
	 * target.
	 */
	private static boolean copyFileContents(File sourceFile, File destination) {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		boolean success = false;

		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			try {
				inputStream = new FileInputStream(sourceFile);
			} catch (FileNotFoundException e) {
			}
			
			if (null != inputStream) {
				try {
					outputStream = new FileOutputStream(destination);
				} catch (FileNotFoundException e) {
				}
			}
			
			if (null != inputStream && null != outputStream) {
				in = new BufferedInputStream(inputStream);
				out = new BufferedOutputStream(outputStream);

				final byte[] buffer = new byte[4096];
				try {
					for (int cc = in.read(buffer); -1 != cc; cc = in
							.read(buffer)) {
						out.write(buffer, 0, cc);
					}

					// success is set only after flush, so data still buffered when an IOException
					// hits counts as a failure.
					out.flush();
					success = true;
				} catch (IOException e) {
				}
				
				// Close failures are printed but do not change the result already decided by the
				// copy loop.
				try {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					in.close();

					if (null != outputStream) {
						outputStream.close();
					}
					
					if (null != inputStream) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				return success;
			} else {
				if (null != outputStream) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
				}

				if (null != inputStream) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
				}
				
				return false;
			}
		} catch (Throwable t) {
			// Anything not caught inside, such as an Error, closes whatever was opened and is
			// rethrown to copyFile, which swallows it.
			try {
				if (null != out) {
					out.close();
				}

				if (null != in) {
					in.close();
				}

				if (null != outputStream) {
					outputStream.close();
				}
				
				if (null != inputStream) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			throw t;
		}
	}

	/**
	 * Makes newPath a directory and copies source into it. A non-directory in the way is handled
	 * by the callback action; then plain files are copied before subdirectories are recursed into,
	 * in listing order. Returns 1 as soon as any nested copy returns 1, leaving the rest uncopied,
	 * and 0 otherwise.
	 */
	private static int copyDirectory(File source, String newPath, ICopyCallback callback) {
		if (callback != null) {
			source.getPath();
		}
		
		try {
			File destination = new File(newPath);
			if (destination.exists()) {
				if (!destination.isDirectory()) {
					final int action = (null != callback ? callback.getAction() : ICopyCallback.ACTION_OVERWRITE_ALL);
					if (ICopyCallback.ACTION_OVERWRITE_NONE == action) {
						return 1;
					} else if (ICopyCallback.ACTION_OVERWRITE_REMOVE == action) {
						try {
							Commons.deleteAll(destination);
						} catch (Exception eee) {}
						
						if (destination.exists()) {
							return 0;
						}
					} else if (!destination.delete()) {
						return 0;
					}
				}
			}

			// An existing directory is merged into rather than cleared.
			if (!destination.exists()) {
				if (!destination.mkdirs()) {
					return 0;
				}
			}
			
			// A null listing ends the copy with 0 before any entry is copied.
			IKStringList files = listFiles(source.getPath());
			if (null == files) {
				return 0;
			}

			String sourcePath = FileUtils.appendSeparator(source.getPath());
			String destinationPath = FileUtils.appendSeparator(newPath);
			
			// Subdirectories are queued and copied only after the listing is closed, so each level
			// holds no open listing while recursing.
			Queue<String> directories = new LinkedList<String>();
			
			try {
				for (String info : files) {
					final File file = new File(sourcePath + info);
					if (file.isDirectory()) {
						directories.offer(info);
					} else {
						final int result = copyFile(file, destinationPath + info, callback);
						if (1 == result) {
							return result;
						}
					}
				}
			} finally {
				files.close();
			}
			
			String directory = null;
			while (null != (directory = directories.poll())) {
				final int result = copyDirectory(new File(sourcePath + directory), destinationPath + directory, callback);
				if (1 == result) {
					return result;
				}
			}

			return 0;
		} finally {
			if (callback != null) {
				source.getPath();
			}
		}
	}
	
	/**
	 * File.list returns null when path is not a readable directory, and that null is passed on;
	 * otherwise the caller owns the returned list and should close it.
	 */
	public static IFilesAndFoldersStringList listFiles(String path) {
		File directory = new File(path);
		String[] files = directory.list();
		if (null == files) {
			return null;
		}

		return new FolderStringList(path, files);
	}
	
	/**
	 * close releases the backing data; after it, the list implementations here throw on use.
	 */
	public interface IKStringList extends Iterable<String> {
		public int size();
		
		public String get(int index);
		
		public void close();
	}

	public interface IFilesAndFoldersStringList extends IKStringList {
		IKStringList getFiles();
		IKStringList getDirectories();
	}
}
