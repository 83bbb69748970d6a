/*
 * An IntentService that takes a DownloadTask serialized in its start intent, keeps it in a static
 * queue and passes it on to a b_2 object together with a shared Bundle. It reports state through
 * the NotificationManager. onCreate resolves custom layout and view ids once per instance, and
 * updateProgress reuses one Notification and one RemoteViews across calls. handleDownloadResult
 * reports a finished task, then shows a notification, opens the file, or both, depending on flags
 * on the task. dispatchPending drains the shared queue from outside the service, dispatching
 * flagged tasks and putting the rest back.
 */
package cn.jpush.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import data.AppDownloadTask;
import data.AppHelper;
import data.DownloadTask;
import data.ReportHelper;
import resource.ResourceIds;
import app.eventcache.DeviceInfo;
import app.eventcache.Logger;

public class DownloadService extends IntentService {
	/**
	 * Built in onCreate; onHandleIntent sends it message 0 when external storage is not in the
	 * expected state.
	 */
	private g_2 stateHandler;
	/**
	 * These ids start at 0, which onCreate treats as unresolved; a failed lookup can leave them
	 * null.
	 */
	private Integer titleViewId;
	private Integer progressBarId;
	private Integer iconViewId;
	private Integer progressTextId;
	private Integer layoutId;
	NotificationManager notificationManager;
	/**
	 * Created lazily by the first updateProgress call and reused afterwards, so later calls only
	 * change its content.
	 */
	private Notification notification;
	/**
	 * Built once, when a custom layout id is known; its icon is set only at creation.
	 */
	private RemoteViews remoteViews;
	/**
	 * Static, so every service instance hands the same Bundle to b_2; onCreate creates it only
	 * while it is null.
	 */
	private static Bundle sharedBundle;
	/**
	 * Thread-safe queue; onHandleIntent adds tasks without duplicates and dispatchPending drains
	 * it.
	 */
	public static ConcurrentLinkedQueue pendingTasks;
	/**
	 * Overwritten by each onHandleIntent call.
	 */
	DownloadTask task;
	Handler uiHandler;
	final static String[] strings;

	/**
	 * Decodes the string table used by this class.
	 */
	static {
		// Twenty-two slots are filled: index starts at -1, so the first pass writes slot 0 through
		// the default branch, each case n then leads to slot n+1, and case 20 leaves the loop
		// after slot 21.
		String[] stringArray = new String[22];
		String string = "";
		int index = -1;

		l1: for (;;) {
			char[] chars = string.toCharArray();
			int index2 = 0;
			do {
				int key;
				// The key depends on the character position modulo 5, so the five keys repeat
				// every five characters.
				switch (index2 % 5) {
				case 0:
					key = 1;
					break;
				case 1:
					key = 120;
					break;
				case 2:
					key = 20;
					break;
				case 3:
					key = 57;
					break;
				default:
					key = 78;
				}
				chars[index2] = (char) (chars[index2] ^ key);
				index2++;
			} while (index2 < chars.length);
			stringArray[index + 1] = new String(chars).intern();
			switch (index) {
			case 0:
				string = "";
				index = 1;
				continue l1;
			case 1:
				string = "";
				index = 2;
				continue l1;
			case 2:
				string = "";
				index = 3;
				continue l1;
			case 3:
				string = "";
				index = 4;
				continue l1;
			case 4:
				string = "";
				index = 5;
				continue l1;
			case 5:
				string = "";
				index = 6;
				continue l1;
			case 6:
				string = "";
				index = 7;
				continue l1;
			case 7:
				string = "";
				index = 8;
				continue l1;
			case 8:
				string = "";
				index = 9;
				continue l1;
			case 9:
				string = "";
				index = 10;
				continue l1;
			case 10:
				string = "";
				index = 11;
				continue l1;
			case 11:
				string = "";
				index = 12;
				continue l1;
			case 12:
				string = "";
				index = 13;
				continue l1;
			case 13:
				string = "";
				index = 14;
				continue l1;
			case 14:
				string = "";
				index = 15;
				continue l1;
			case 15:
				string = "";
				index = 16;
				continue l1;
			case 16:
				string = "";
				index = 17;
				continue l1;
			case 17:
				string = "";
				index = 18;
				continue l1;
			case 18:
				string = "";
				index = 19;
				continue l1;
			case 19:
				string = "";
				index = 20;
				continue l1;
			case 20:
				break l1;
			default:
				string = "";
				index = 0;
				continue l1;
			}
		}
		strings = stringArray;
		pendingTasks = new ConcurrentLinkedQueue();
	}

	public DownloadService() {
		// IntentService uses this name for its worker thread.
		super(strings[7]);

		this.uiHandler = new f_2(this);
		this.titleViewId = 0;
		this.progressBarId = 0;
		this.iconViewId = 0;
		this.progressTextId = 0;
		this.layoutId = 0;
	}

	/**
	 * The queue is drained completely before anything is offered back; requeueing inside the loop
	 * would make poll return the same undispatched task forever.
	 */
	public static void dispatchPending(Context context) {
		int size = pendingTasks.size();

		new StringBuilder(strings[6]).append(size).toString();
		Logger.debug();
		ArrayList arrayList = new ArrayList();

		for (;;) {
			// poll returns null once the queue is empty, which ends the draining loop.
			DownloadTask task = (DownloadTask) pendingTasks.poll();

			if (task != null) {
				if (task.pendingDispatch) {
					new StringBuilder(strings[5]).append(task.messageId)
							.toString();
					Logger.debug();
					a_2.a(context, task);
				} else {
					Logger.verbose();
					arrayList.add(task);
				}
				continue;
			}

			// put back the tasks that were not dispatched
			Iterator iterator = arrayList.iterator();
			while (iterator.hasNext()) {
				pendingTasks.offer((DownloadTask) iterator.next());
			}
			break;
		}
	}

	/**
	 * Shows the notification for the given download status.
	 */
	static void showStatusNotification(DownloadService service,
			int notificationId, DownloadTask task, int status) {
		// Status 0 and external tasks produce no notification. Status 1 uses strings[19] and an
		// ongoing notification, 2 and 3 use strings[20] or strings[21] with FLAG_INSISTENT, and
		// any other status returns.
		if (status != 0 && !task.isExternal()) {
			int flags = Notification.FLAG_INSISTENT;
			String text;
			if (2 == status) {
				text = strings[20];
			} else if (3 == status) {
				text = strings[21];
			} else {
				if (1 != status) {
					return;
				}
				text = strings[19];
				flags = Notification.FLAG_ONGOING_EVENT;
			}
			String title = task.title;
			Intent intent = new Intent();
			// When b_2.a accepts the status, tapping the notification restarts this service with
			// the task and its downloadState reset to -1. onHandleIntent reads the task under the
			// same strings[0] key. Otherwise the intent has no target.
			if (b_2.a(status)) {
				intent.setClass(service.getApplicationContext(),
						DownloadService.class);
				task.downloadState = -1;
				intent.putExtra(strings[0], task);
			}
			Notification statusNotification = new Notification();
			statusNotification.icon = android.R.drawable.stat_sys_download_done;
			statusNotification.when = System.currentTimeMillis();
			statusNotification.flags = flags;
			// The notification id doubles as the request code, and FLAG_UPDATE_CURRENT replaces
			// the extras of an existing pending intent with that code.
			PendingIntent pendingIntent = PendingIntent.getService(service,
					notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			statusNotification.setLatestEventInfo(
					service.getApplicationContext(), title, text,
					pendingIntent);
			service.notificationManager.notify(notificationId,
					statusNotification);
		}
	}

	/**
	 * Handles a task whose download has finished.
	 */
	static void handleDownloadResult(DownloadService service,
			DownloadTask task) {
		// External tasks are left entirely to DeviceInfo.handleTask.
		if (task.isExternal()) {
			DeviceInfo.handleTask(service.getApplicationContext(), task);
		} else {
			String filePath = task.getFilePath();
			// The package name is read from the archive itself; an exception or a null result
			// leaves it empty.
			if (task.isAppTask() && !TextUtils.isEmpty(filePath)) {
				AppDownloadTask appTask = (AppDownloadTask) task;
				String name = appTask.useDisplayName ? appTask.displayName
						: strings[16];
				PackageInfo info = null;
				try {
					info = service.getPackageManager().getPackageArchiveInfo(
							filePath, PackageManager.GET_CONFIGURATIONS);
				} catch (Exception e) {
					Logger.logException();
				}
				String packageName;
				if (info != null) {
					packageName = info.packageName;
				} else {
					packageName = "";
				}
				// The archive's package name is reported unless it is empty and the task has a
				// non-empty packageName. For example, an unreadable archive reports
				// appTask.packageName instead.
				ReportHelper.reportDownloaded(service, task,
						TextUtils.isEmpty(packageName)
								&& !TextUtils.isEmpty(appTask.packageName)
								? appTask.packageName : packageName, name);
				// An installed target passes appInstalled true, so showNotification skips the
				// receiver intent. Otherwise notifyWhenDone and autoOpen act independently, and
				// both can apply.
				if (AppHelper.isAppInstalled(appTask.targetPackage,
						appTask.targetVersion, service.getApplicationContext())) {
					service.showNotification(task, true);
				} else {
					if (appTask.notifyWhenDone) {
						service.showNotification(task, false);
					}
					if (appTask.autoOpen) {
						DeviceInfo.openFile(service.getApplicationContext(),
								filePath);
					}
					if (!appTask.notifyWhenDone && !appTask.autoOpen) {
						Logger.debug();
					}
				}
			} else if (task.isFileTask() && !TextUtils.isEmpty(filePath)) {
				service.showNotification(task, false);
			} else {
				new StringBuilder(strings[17]).append(filePath).toString();
				Logger.debug();
			}
		}
	}

	public static boolean hasPending() {
		return pendingTasks.size() > 0;
	}

	@Override
	public void onCreate() {
		Logger.debug();
		super.onCreate();
		// Both the handler and the notification manager are set here, before any onHandleIntent
		// call uses them.
		this.stateHandler = new g_2(this, this.getApplicationContext());
		this.notificationManager = ((NotificationManager) this
				.getSystemService(strings[12]));
		if (DownloadService.sharedBundle == null) {
			DownloadService.sharedBundle = new Bundle();
		}
		try {
			// Ids are looked up only while layoutId is still 0. A map key that is missing stores
			// null, which updateProgress treats as having no custom layout. An exception is logged
			// and leaves the ids at the values set so far.
			if (this.layoutId.intValue() == 0) {
				final HashMap ids = cn.jpush.android.api.p_2.a(
						strings[10], new String[] { strings[9] });
				if (ids.size() > 0) {
					this.layoutId = (Integer) ids.get(strings[9]);
				}
				final HashMap textIdByName = cn.jpush.android.api.p_2.a(
						strings[15], new String[] { strings[11],
								strings[8], strings[14],
								strings[13] });
				if (textIdByName.size() > 0) {
					this.titleViewId = (Integer) textIdByName
							.get(strings[11]);
					this.progressBarId = (Integer) textIdByName
							.get(strings[8]);
					this.iconViewId = (Integer) textIdByName
							.get(strings[14]);
					this.progressTextId = (Integer) textIdByName
							.get(strings[13]);
				}
			}
		} catch (Exception ex) {
			Logger.logException();
		}
	}

	@Override
	public void onDestroy() {
		Logger.debug();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.debug();
		// strings[0] is the same extra key under which both notification methods attach the task.
		this.task = (DownloadTask) intent.getSerializableExtra(strings[0]);
		if (this.task == null) {
			Logger.warn();
		} else {
			// If the storage state does not match, the task is neither queued nor passed on.
			if (!Environment.getExternalStorageState().equals(strings[18])) {
				Logger.warn();
				this.stateHandler.sendEmptyMessage(0);
			} else if (this.task.ignored) {
				Logger.debug();
			} else {
				// Done before queueing, so this call happens even for a task already in the queue.
				if (this.task.reportReceived) {
					a_2.a(this.task.messageId, 1012, this);
				}
				// contains compares with DownloadTask.equals, so a task delivered again is not
				// queued twice.
				if (!DownloadService.pendingTasks.contains(this.task)) {
					DownloadService.pendingTasks.offer(this.task);
				}
				// Id for the progress notification; showNotification derives its id from the same
				// task with 0 instead of 1.
				int notificationId = cn.jpush.android.api.p_2.a(this.task, 1);
				DownloadTask task2 = this.task;
				boolean handledDirectly;
				// handledDirectly is true for external tasks, and otherwise equals installed ||
				// isFileTask. A not-yet-installed app task first gets a progress notification of 0
				// out of 0.
				if (task2.isExternal()) {
					handledDirectly = true;
				} else {
					boolean installed;
					if (task2.isAppTask()) {
						AppDownloadTask appTask = (AppDownloadTask) task2;
						if (!AppHelper.isAppInstalled(appTask.targetPackage,
								appTask.targetVersion, this)) {
							this.updateProgress(task2, notificationId, 0L, 0L);
							installed = false;
						} else {
							installed = true;
						}
					} else {
						installed = false;
					}
					handledDirectly = installed || task2.isFileTask();
				}
				// Lowers the priority of the IntentService worker thread that runs this method.
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				new b_2(this, this.task, DownloadService.sharedBundle,
						new e_2(this, handledDirectly, notificationId), 3000);
			}
		}
	}

	/**
	 * percent is computed before total is checked. For example, 512 of 2048 gives 25. With total
	 * 0, as in the first call from onHandleIntent, 0/0f is NaN, the cast gives 0 and contentText
	 * gets no number.
	 */
	final void updateProgress(DownloadTask task, int notificationId,
			long current, long total) {
		if (this.notification == null) {
			this.notification = new Notification();
			this.notification.icon = android.R.drawable.stat_sys_download;
			this.notification.when = System.currentTimeMillis();
			this.notification.flags = Notification.FLAG_ONGOING_EVENT;
			this.notification.defaults = Notification.DEFAULT_LIGHTS;
			PendingIntent activity = PendingIntent.getActivity(
					this.getApplicationContext(), notificationId,
					new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
			this.notification.contentIntent = activity;
		}
		String titleString = task.title;
		String contentText = strings[4];
		int percent = (int) ((current / (float) total) * 100.0f);
		if (total > 0L) {
			contentText = contentText + percent + "";
		}
		// With a custom layout, each call sets the title, the percent text and a 0–100 bar.
		// Without one, the standard layout shows the title and contentText.
		if (this.layoutId != null && this.layoutId > 0) {
			if (this.remoteViews == null) {
				this.remoteViews = new RemoteViews(this.getPackageName(),
						this.layoutId);
				this.remoteViews.setImageViewResource(
						this.iconViewId, ResourceIds.downloadIcon);
			}
			this.remoteViews.setTextViewText(this.titleViewId,
					titleString);
			this.remoteViews.setTextViewText(this.progressTextId, percent
					+ "");
			this.remoteViews.setProgressBar(this.progressBarId, 100, percent,
					false);
			this.notification.contentView = this.remoteViews;
		} else {
			this.notification.setLatestEventInfo(
					this,
					titleString,
					contentText,
					PendingIntent.getActivity(
							this.getApplicationContext(), notificationId,
							new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
		}
		// The same id each call updates the notification in place instead of stacking new ones.
		this.notificationManager.notify(notificationId, this.notification);
	}

	final void showNotification(DownloadTask task, boolean appInstalled) {
		boolean viaReceiver = true;
		// Read once here and passed to p_2.a, independent of the branch taken below.
		boolean completed = task.isCompleted();
		Intent intent;
		// Only an app task whose target is not installed goes through PushReceiver, with
		// notificationContent chosen by completion. Every other case uses DeviceInfo.createIntent
		// and sets viaReceiver false.
		if (task.isAppTask() && !appInstalled) {
			intent = new Intent();
			intent.putExtra(strings[0], task);
			intent.setClass(this.getApplicationContext(),
					PushReceiver.class);
			intent.setAction(strings[2]);
			if (task.isCompleted()) {
				task.notificationContent = strings[1];
			} else {
				task.notificationContent = strings[3];
			}
		} else {
			intent = DeviceInfo.createIntent(this.getApplicationContext(),
					task, false);
			viaReceiver = false;
		}
		int notificationId = cn.jpush.android.api.p_2.a(task, 0);
		Notification notify = cn.jpush.android.api.p_2
				.a(this.getApplicationContext(),
						notificationId, intent, task, completed, viaReceiver);

		// A null notification is only logged; nothing is shown for this task.
		if (notify != null) {
			this.notificationManager.notify(notificationId, notify);
		} else {
			Logger.error();
		}
	}
}
