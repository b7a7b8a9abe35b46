/*
 * Writes the names of concrete Activity and Dialog subclasses found in the app's loaded dex files
 * to a timestamped text file under the cache directory, one canonical name per line. Each public
 * dump method builds the target folder from getStorageDir and creates it with ensureDirectory. It
 * names the file with createFileName, then passes the results of findClasses through
 * filterConcreteClasses (and, for dialogs, filterDialogClasses) before writing. findClasses
 * reaches the dex files by reading private class-loader fields through reflection. Checked I/O and
 * reflection exceptions are printed and swallowed, so a failed run leaves an empty, partial or
 * missing file instead of an error.
 */
package com.cmcm.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;

import com.cmcm.BloodEyeApplication;
import com.ralviria.recordlib.service.util.LogHelper;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class TestUtil {
	public static void dumpActivities(String packageName) {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			// Output goes to <cache>/test/activity; when getStorageDir falls back to "/", this
			// becomes /test/activity.
			String dirPath = getStorageDir() + File.separator + "test" + File.separator + "activity";
			// The boolean result is ignored; if the folder cannot be made, the FileOutputStream
			// below throws FileNotFoundException, which is printed, and no file is written.
			ensureDirectory(dirPath);
			String filePath = dirPath + File.separator + createFileName();
			fos = new FileOutputStream(filePath);
			bos = new BufferedOutputStream(fos);

			// Only classes that are assignable to Activity and are neither abstract nor interfaces
			// survive to be written.
			List<Class> classes = filterConcreteClasses(findClasses(packageName, Activity.class, DumpType.activity));
			for (int i = 0; i < classes.size(); i++) {
				String str = classes.get(i).getCanonicalName() + "\n";
				bos.write(str.getBytes("utf-8"));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					// Closing bos flushes its buffer and also closes fos underneath it.
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void dumpDialogs(String packageName) {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			String dirPath = getStorageDir() + File.separator + "test" + File.separator + "dialogs";
			ensureDirectory(dirPath);
			String filePath = dirPath + File.separator + createFileName();
			fos = new FileOutputStream(filePath);
			bos = new BufferedOutputStream(fos);

			// Dialog candidates are matched only by name in findClasses, so the second filter
			// below trims nested helpers and classes from excluded library packages.
			List<Class> classes = filterConcreteClasses(findClasses(packageName, Dialog.class, DumpType.dialog));
			classes = filterDialogClasses(classes);
			for (int i = 0; i < classes.size(); i++) {
				String str = classes.get(i).getCanonicalName() + "\n";
				bos.write(str.getBytes("utf-8"));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Walks the dex files of the context class loader via reflection and collects matching classes
	private static List<Class> findClasses(String packageName, Class tagClz, int dumpType) {
		List<Class> classes = new ArrayList<Class>();
		List<DexFile> dexFiles = new ArrayList<DexFile>();

		try {
			// The context loader must be a BaseDexClassLoader; any other loader raises
			// ClassCastException, which none of the catch clauses below handle, so it reaches the
			// caller.
			BaseDexClassLoader pathClassLoader = (BaseDexClassLoader) Thread.currentThread().getContextClassLoader();
			// The superclass is taken because pathList is declared on BaseDexClassLoader itself,
			// so this works only when the loader directly extends it.
			Class baseDexClassLoaderClz = pathClassLoader.getClass().getSuperclass();
			Field pathListField = baseDexClassLoaderClz.getDeclaredField("pathList");
			pathListField.setAccessible(true);
			Object dexPathList = pathListField.get(pathClassLoader);
			// dexElements is an array of a hidden type, so it is read through
			// java.lang.reflect.Array rather than cast to a typed array.
			Field dexElementsField = dexPathList.getClass().getDeclaredField("dexElements");
			dexElementsField.setAccessible(true);
			Object dexElements = dexElementsField.get(dexPathList);
			int length = Array.getLength(dexElements);
			Field dexFileField = null;
			for (int i = 0; i < length; i++) {
				Object element = Array.get(dexElements, i);
				// The dexFile Field is looked up once from the first element and reused for the
				// rest, which assumes every element has the same class.
				if (dexFileField == null) {
					dexFileField = element.getClass().getDeclaredField("dexFile");
					dexFileField.setAccessible(true);
				}
				DexFile dexFile = (DexFile) dexFileField.get(element);
				// Elements that hold no DexFile are skipped.
				if (dexFile != null) {
					dexFiles.add(dexFile);
				}
			}

			for (int i = 0; i < dexFiles.size(); i++) {
				DexFile dex = dexFiles.get(i);
				Enumeration<String> entries = dex.entries();
				while (entries.hasMoreElements()) {
					String className = entries.nextElement();
					// This is a substring test, not a prefix test: any class whose full dotted
					// name includes packageName anywhere matches, e.g. x.com.foo.Bar for
					// "com.foo".
					if (className.contains(packageName)){
						switch (dumpType) {
							case DumpType.activity:
								Class<?> cls = null;
								try {
									// Class.forName also initializes the class and runs its static
									// initializers; any load failure, including errors, is printed
									// and the class is skipped.
									cls = Class.forName(className);
								} catch (Throwable t) {
									t.printStackTrace();
								}

								if (cls != null && tagClz.isAssignableFrom(cls)) {
									classes.add(Class.forName(className));
								}
								break;
							case DumpType.dialog:
								// For dialogs there is no type check: the full class name only has
								// to contain the tag class's simple name, "Dialog".
								if (className.contains(tagClz.getSimpleName())){
									try {
										// Only LinkageError is caught here; a
										// ClassNotFoundException goes to the outer handler and
										// ends the whole scan, returning the classes gathered so
										// far.
										classes.add(Class.forName(className));
									} catch (LinkageError e) {
										e.printStackTrace();
									}
								}
								break;
						}
					}
				}
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return classes;
	}

	private static List<Class> filterConcreteClasses(List<Class> classes) {
		// Null or empty input is returned as is; otherwise the list is filtered in place and the
		// same instance is returned.
		if (classes == null || classes.size() == 0){
			return classes;
		}
		Iterator<Class> i = classes.iterator();
		while (i.hasNext()){
			Class clz = i.next();
			// Interfaces also carry the abstract modifier, so this first branch already removes
			// them.
			if (Modifier.isAbstract(clz.getModifiers())){
				i.remove();
			}else if (Modifier.isInterface(clz.getModifiers())){
				i.remove();
			}
		}
		return classes;
	}

	private static List<Class> filterDialogClasses(List<Class> classes) {
		if (classes == null || classes.size() == 0){
			return classes;
		}
		Iterator<Class> i = classes.iterator();
		while (i.hasNext()){
			Class clz = i.next();
			String className = clz.getName();
			// Classes from each listed package are dropped; the match is a substring anywhere in
			// the name.
			if (className.contains("android.support")){
				i.remove();
			}else if (className.contains("com.facebook")){
				i.remove();
			}else if (className.contains("de.greenrobot")){
				i.remove();
			}else if (className.contains("com.zendesk")){
				i.remove();
			}else if (className.contains("com.vk")){
				i.remove();
			}else if (className.contains("com.google")){
				i.remove();
			}else {
				// Nested classes stay only if their last $ segment mentions Dialog:
				// a.ShareDialog$1 has tail "1" and is removed, while a.Host$ConfirmDialog is kept;
				// top-level names split into one part and stay.
				String[] strings = clz.getName().split("\\$");
				if (strings != null && strings.length >= 2){
					String tailClassName = strings[strings.length - 1];
					if (!tailClassName.contains("Dialog")){
						i.remove();
					}
				}
			}
		}
		return classes;
	}

	static final class DumpType {
		public static final int activity = 1;
		public static final int dialog = 2;

		private static final int[] items = {
				activity,
				dialog,
		};

		public static int[] values() {
			// A clone is returned, so callers cannot alter the shared items array.
			return items.clone();
		}

		protected DumpType() {

		}
	}

	private static String getStorageDir() {
		String cachePath;
		final Context application = BloodEyeApplication.getInstance();
		// The external cache is used when storage is mounted or built in (non-removable),
		// otherwise the internal cache; a null directory falls back to "/".
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			File file = application.getExternalCacheDir();
			cachePath = file != null ? file.getPath() : "/";
		} else {
			File file = application.getCacheDir();
			cachePath = file != null ? file.getPath() : "/";
		}
		return cachePath;
	}

	private static String createFileName() {
		// Names take the form yyyy-MM-dd_HH-mm-ss followed by -millis; the millis part is not
		// zero-padded, so 45 ms gives "-45".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		long currentTimeMillis = System.currentTimeMillis();
		StringBuilder filename = new StringBuilder();
		filename.append(dateFormat.format(new Date(currentTimeMillis)));
		filename.append("-").append(currentTimeMillis % 1000);
		return filename.toString();
	}

	private static boolean ensureDirectory(String dir) {
		File dirNote = new File(dir);
		// mkdirs returns false when the folder already exists, so the isDirectory check turns that
		// case into success.
		boolean isSuccess =  dirNote.mkdirs() || dirNote.isDirectory();

		if (!isSuccess) {
			LogHelper.d("TestUtil", "----- makeDirs fail -----path : " + dirNote.getAbsolutePath());
		}
		return isSuccess;
	}


}
