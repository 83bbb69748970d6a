/*
 * Queues event JSON objects in the static cache container, mirrors it to a private app file, and
 * sends it in batches through HttpSender. sendAsync hands a SendTask to a single background
 * thread. flush loads the saved container when cache is null, appends new events, and saves and
 * returns early when DeviceInfo reports no network. Otherwise it splits the events into batches of
 * about 20 KB, adds device fields to each batch and sends it. Depending on the response code,
 * flush drops that batch, saves what remains, or clears everything. The cache field and the file
 * are shared by every static method, and writeJson writes the file while holding lock.
 */
package app.eventcache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class keeps one process-wide queue and is used without creating
 * instances.
 */
public class EventCache {

	// String table, decoded once at class load.
	private static final String[] STRINGS = decodeAll(new String[] {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", ""
	});

	/**
	 * Table entries are used only by index, so each index must keep its place in the array;
	 * indices 0 and 11 are separate entries, and both are passed to getBytes as charset names.
	 */
	private static final String CHARSET_ENCODING = STRINGS[0];
	private static final String CACHED_BATCHES_NAME = STRINGS[1];
	private static final String BATCH_KEY = STRINGS[2];
	private static final String CHARSET = STRINGS[11];
	private static final String AD_REQUEST_NAME = STRINGS[36];

	private static final String TAG = EventCache.class.getSimpleName();

	/**
	 * Mutable: setEndpoint replaces it, getEndpoint returns it, and resolveUrl falls back to it
	 * when name lookup fails.
	 */
	private static String ENDPOINT = "";
	private static final String ENDPOINT_SUFFIX = decode("");
	private static String Host = decode("");
	/**
	 * Built once during class initialization from table entry 34 and the decoded suffix.
	 */
	private static final String BASE_URL = STRINGS[34] + ENDPOINT_SUFFIX;

	/**
	 * A single-thread executor runs submitted tasks one at a time in submission order, so send
	 * tasks queued through sendAsync do not overlap each other.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Null means not loaded yet or cleared; flush reloads it from the file whenever it is null.
	 */
	public static JSONObject cache;

	// Guards writes to the cache files.
	private static Object lock = new Object();

	// XOR-decodes an obfuscated literal with a repeating five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			// The key repeats every five characters, so index 7 uses 7 % 5 = 2, giving key 125;
			// because XOR undoes itself, applying decode twice returns the input.
			switch (index % 5) {
				case 0:
					key = 108;
					break;
				case 1:
					key = 117;
					break;
				case 2:
					key = 125;
					break;
				case 3:
					key = 113;
					break;
				default:
					key = 47;
					break;
			}
			chars[index] = (char) (key ^ chars[index]);
		}
		// Interning lets equal decoded strings share one instance.
		return new String(chars).intern();
	}

	/**
	 * Output index i holds the decoded form of input index i, so table positions are preserved.
	 */
	private static String[] decodeAll(String[] encoded) {
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			decoded[index] = decode(encoded[index]);
		}
		return decoded;
	}

	public static String getEndpoint() {
	    return ENDPOINT;
	}
	
	/**
	 * Uses a DNS lookup of table entry 35 as a reachability test: any exception returns the
	 * current ENDPOINT, while a successful lookup returns entry 34 joined with Host.
	 */
	public static String resolveUrl(int timeout) {
		try {
			InetAddress.getByName(STRINGS[35]);
		} catch (Exception e) {
			return ENDPOINT;
		}
		return STRINGS[34] + Host;
	}
	
	/**
	 * Returns null when the Android id is 0, the secret key is empty or the hash is empty;
	 * otherwise returns the decimal id followed by hash(id + hash(secret)), so id 42 yields "42"
	 * plus that hash.
	 */
	public static String buildSignature(Context context) {
        String sig = null;
        long id = DeviceInfo.getAndroidId(context);
        if(id == 0) {
            Logger.info();
        } else {
            String secretKey = DeviceInfo.getSecretKey(context);
            if(StringUtils.isEmpty(secretKey)) {
                Logger.info();
            } else {
                // Because the long id comes first in a String concatenation, its decimal text is
                // concatenated, not added numerically.
                sig = DeviceInfo.hash(id + DeviceInfo.hash(secretKey));
                if(StringUtils.isEmpty(sig)) {
                    sig = null;
                } else {
                    // Prefixing the id lets the receiver read which device produced the hash.
                    sig = id + "" + sig;
                }
            }
        }
        return sig;
    }
	
	/**
	 * Same scheme as buildSignature, except the gzip-and-encoded key is appended to the hashed
	 * input; an empty key returns null before any device lookup.
	 */
	public static String buildSignedKey(Context context, String key, int timeout) {
        String signedKey = null;
        if(StringUtils.isEmpty(key)) {
            Logger.info();
        } else {
            String compressedKey = compress(key);
            long id = DeviceInfo.getAndroidId(context);
            if(id == 0) {
                Logger.info();
            } else {
                String secretKey = DeviceInfo.getSecretKey(context);
                if(StringUtils.isEmpty(secretKey)) {
                    Logger.info();
                } else {
                    // If compress returned null, Java concatenation inserts the text "null" at
                    // this point.
                    signedKey = DeviceInfo.hash(id + DeviceInfo.hash(secretKey) + compressedKey);
                    if(StringUtils.isEmpty(signedKey)) {
                        signedKey = null;
                    } else {
                        signedKey = id + "" + signedKey;
                    }
                }
            }
        }

        return signedKey;
    }
	
	/**
	 * The prefix and suffix are added only when missing, so passing an already complete endpoint
	 * leaves it unchanged and repeated calls are idempotent; a null argument throws at startsWith.
	 */
	public static String setEndpoint(String endpoint) {
		if (!endpoint.startsWith(STRINGS[37]))
			endpoint = STRINGS[37] + endpoint;
		if (!endpoint.endsWith(ENDPOINT_SUFFIX))
			endpoint += ENDPOINT_SUFFIX;
		return ENDPOINT = endpoint;
	}
	
	/**
	 * Walks events from the last index to the first, so each batch lists events newest first, and
	 * caps each batch at 20480 bytes of serialized text.
	 */
	private static ArrayList splitBatches(JSONArray events, int maxBytes) {
		ArrayList<JSONArray> batches = new ArrayList<JSONArray>();
        JSONArray currentBatch = new JSONArray();
		// currentBatch is created before this check, but an empty or null input returns an empty
		// list.
		if (events == null || events.length() <= 0) {
            return batches;
		}
		
		// fill new arrays so that maxbytes won't be exceeded in each array.
		int i;
		int fullSize = 0;
		int batchSize = 0;
		for (i = events.length() - 1; i >= 0; i--) {
			JSONObject evt = events.optJSONObject(i);
			// Entries that are not JSON objects are skipped and not counted toward any size.
			if (evt == null) {
				continue;
			}

			try {
				int sz = evt.toString().getBytes(CHARSET).length;
				// 이벤트 전체의 크기를 더한다
				fullSize += sz;
				// 전체 이벤트가 청크 크기를 넘어서는 경우
				if (fullSize > 204800 && i > 1) {
					// Once the running total passes 204800 bytes, the older events are left out of
					// the result; the i > 1 test stops the cut for indices 0 and 1.
					break;
				}

				// 이벤트를 다 채울 크기
				if (batchSize + sz > 20480) {
					// Worked example with sizes 15000, 8000, 3000 from the end: 15000 fits, 23000
					// would exceed the cap so a new batch starts at 8000, and 3000 joins it for
					// 11000. If the first event alone exceeds the cap, the batch added here is
					// empty.
					batches.add(currentBatch);
					currentBatch = new JSONArray();
					currentBatch.put(evt);
					batchSize = sz;
				} else {
					batchSize = batchSize + sz;
					currentBatch.put(evt);
				}
			} catch (UnsupportedEncodingException e) {
				// An event whose size cannot be measured is dropped from the batches.
				Logger.warn();
			}
		}
		
		// Adds the last partially filled batch.
		if (currentBatch.length() > 0) {
		    batches.add(currentBatch);
		}
		return batches;
	}
	
	public static JSONObject loadJson(Context context, String jsonName) {
		// Bail-out early if there's any problem with inputs.
		if (jsonName == null || jsonName.length() <= 0) {
			Logger.info();
			return null;
		}

		// The label only changes the log text; it does not change how the file is parsed.
		String jsonTypeNameForLogs = jsonName.equals(CACHED_BATCHES_NAME) ? STRINGS[12] : STRINGS[14];

		// Try to load JSON file contents into program memory.
		if (context != null) {
			FileInputStream stream = null;
			try {
				stream = context.openFileInput(jsonName);
				
				byte[] bytes = new byte[stream.available() + 1];
				stream.read(bytes);
				String jsonAsString = new String(bytes, CHARSET);
				if (StringUtils.isEmpty(jsonAsString)) {
					String error = jsonTypeNameForLogs + STRINGS[22];
					Logger.info();
					return null;
				} else {
					// The whole file is parsed as one object, and a parse failure is caught below
					// and returns null.
					return new JSONObject(jsonAsString);
				}
			} catch (UnsupportedEncodingException ex) {
				String error = STRINGS[10] +
							   jsonTypeNameForLogs +
							   STRINGS[27] +
							   ex.getMessage();
				Logger.info();
			} catch (FileNotFoundException ex) {
				String error = STRINGS[13] +
							   jsonTypeNameForLogs +
							   STRINGS[26] +
							   ex.getMessage();
				Logger.info();
			} catch (IOException ex) {
				String error = STRINGS[23] +
							   jsonTypeNameForLogs +
							   STRINGS[27] +
							   ex.getMessage();
				Logger.info();
			} catch (JSONException ex) {
				String error = STRINGS[25] +
							   jsonTypeNameForLogs +
							   STRINGS[21] +
							   ex.getMessage();
				Logger.info();
			} finally {
		        // A finally block runs even after the return inside try, so the stream is closed
		        // on every path.
		        closeQuietly(stream);
		    }
		} else {
			String error = STRINGS[24] +
						   jsonTypeNameForLogs;
			Logger.info();
		}

		// If we still have not returned a JSON object, then return null.
		return null;
	}
	
	/**
	 * Keeps the cached container plus an incoming event under 200 * 1024 = 204800 bytes by
	 * dropping the oldest entries of the BATCH_KEY array.
	 */
	public static void trimCache(Context context, int newEventBytes) {
        if (cache == null) return;

        JSONObject batchesContainer = cache;
        int maxBytes = 200 * 1024;

        //if new event size exceeds max, clear out entire cache.
        if (newEventBytes >= maxBytes) {
            // A single event at or above the limit wipes the whole cache instead of trimming it.
            clearCache(context);
            return;
        }

        // check current cached batches size.
        int currentCacheBytes = 0;
        try {
            // If encoding fails, the size stays 0, which usually ends the method at the difference
            // check below.
            currentCacheBytes = batchesContainer.toString().getBytes(CHARSET_ENCODING).length;
        } catch (UnsupportedEncodingException e) {
            // leave at 0
        }

        // early out cases.
        int difference = (currentCacheBytes + newEventBytes) - maxBytes;
        if (difference <= 0) return;
        JSONArray currentBatches = batchesContainer.optJSONArray(BATCH_KEY);
        if (currentBatches == null || currentBatches.length() <= 0) return;

        try {
            JSONArray newBatches = new JSONArray();
            int currentSize = 0;
            for (int i = 0; i < currentBatches.length(); i++) {
                JSONObject batch = currentBatches.getJSONObject(i);
                if (batch == null) continue;
                // Entries are dropped while the dropped byte count is below the overflow: with
                // overflow 6200 and entries of 4000, 3000 and 5000, the first two are dropped (0,
                // then 4000, both below 6200) and the third is kept.
                if (currentSize >= difference) {
                    newBatches.put(batch);
                }
                currentSize = currentSize + batch.toString().getBytes(CHARSET_ENCODING).length;
            }
            if (newBatches.length() > 0) {
                batchesContainer.put(BATCH_KEY, newBatches);
            } else {
                // Nothing left, so cache becomes null and writeJson stores empty text in the file.
                batchesContainer = null;
            }
            cache = batchesContainer;
            writeJson(context, CACHED_BATCHES_NAME, batchesContainer);
        } catch (JSONException ex) {
            // do nothing
        }
        catch (UnsupportedEncodingException ex) {
            // do nothing
        }
    }

	/**
	 * Null context or an empty array returns without queuing; otherwise the work runs later on the
	 * single executor thread.
	 */
	public static void sendAsync(final Context context, final JSONArray events) {
		if(context == null) {
			Logger.info();
			return;
		}

		if (events == null || events.length() <= 0) {
			Logger.info();
			return;
		}
		
		executor.execute(new SendTask(context, events));
	}
	
	public static void send(final Context context, JSONObject json) {
		// Wraps one event so it follows the same queued path as a batch.
		sendAsync(context, new JSONArray().put(json));
	}
	
	static void flushEvents(final Context context, final JSONArray events) {
		// Runs flush synchronously on the caller's thread, with no executor involved.
		flush(context, events);
	}
	
	// 배치 저장
	private static void saveBatches(Context context, JSONObject batchesContainer, ArrayList batches) {
        if (batches == null || batches.size() <= 0) {
            clearCache(context);
        }

        // Flattens the remaining batches back into one event array so the file keeps a single
        // BATCH_KEY list; non-object entries are skipped.
        JSONArray allJSONArrays = new JSONArray();
        for (int i = 0; i < batches.size(); i++) {
            JSONArray arr = (JSONArray) batches.get(i);
            for (int j = 0; j < arr.length(); j++) {
                if (arr.optJSONObject(j) == null) continue;
                allJSONArrays.put(arr.optJSONObject(j));
            }
        }

        try {
            batchesContainer.put(BATCH_KEY, allJSONArrays);
        } catch (JSONException ex) {

        }

        // Updates both the in-memory copy and the file, so a later flush resumes from this state.
        cache = batchesContainer;
        writeJson(context, CACHED_BATCHES_NAME, batchesContainer);
    }
	
    private static void removeSentBatch(Context context, JSONObject batchesContainer, JSONArray sentBatch, ArrayList batches) {
        if (batches == null) {
            return;
        }

        // A single remaining batch is taken to be the one just sent, so the whole cache is
        // cleared.
        if (batches.size() == 1) {
            clearCache(context);
            return;
        }

        if (sentBatch == null ||
            batches.size() <= 1) {
            return;
        }

        // ArrayList.remove(Object) removes the first element that equals sentBatch, which shrinks
        // the backup list that flush later saves.
        batches.remove(sentBatch);

        JSONArray allJSONArrays = new JSONArray();
        for (int i = 0; i < batches.size(); i++) {
            JSONArray arr = (JSONArray) batches.get(i);
            for (int j = 0; j < arr.length(); j++) {
                if (arr.optJSONObject(j) == null) continue;
                allJSONArrays.put(arr.optJSONObject(j));
            }
        }

        try {
            batchesContainer.put(BATCH_KEY, allJSONArrays);
        } catch (JSONException ex) {

        }

        cache = batchesContainer;
        writeJson(context, CACHED_BATCHES_NAME, batchesContainer);
    }
	
	/**
	 * Swallowing close failures keeps a finally block from replacing the method's result with an
	 * exception.
	 */
	private static void closeQuietly(final Closeable cloaseable) {
	    if (cloaseable != null) {
	        try {
	            cloaseable.close();
	        } catch (IOException e) {

	        }
	    }
	}
	
	/**
	 * Returns true only when the bytes were written; null contents writes empty text, and
	 * MODE_PRIVATE replaces any earlier file content.
	 */
	public static boolean writeJson(Context context, String jsonName, JSONObject contents) {
		if (StringUtils.isEmpty(jsonName)) {
			Logger.info();
			return false;
		}

		String jsonTypeNameForLogs = jsonName.equals(CACHED_BATCHES_NAME) ? STRINGS[12] : STRINGS[14];

		if (context == null) {
			// Context is used for file access via openFileOutput/write/close
			String error = STRINGS[17] +
						   jsonTypeNameForLogs;
			Logger.info();
			return false;
		}

		// Next, write the JSONObject to the provided file.
		synchronized (lock) {
			// Create a String version of the json object contents at time of writing.
			String jsonAsString = "";
			if (contents != null) {
				
				jsonAsString = contents.toString();
				
				// Only for the cache file, a copy indented by one space is built, falling back to
				// compact text if that fails.
				if (jsonName.equals(CACHED_BATCHES_NAME)) {
					try {
						String sendStr = STRINGS[20] + contents.toString(1);
						Logger.verbose();
					} catch (Exception e) {
						String sendStr = STRINGS[20] + contents.toString();
						Logger.verbose();
					}
				}
			}

			FileOutputStream outputStream = null;
			try {
				outputStream = context.openFileOutput(jsonName, Context.MODE_PRIVATE);
				outputStream.write(jsonAsString.getBytes(CHARSET));
				// The finally block below still closes the stream after this return.
				return true;
			} catch (FileNotFoundException ex) {
				String error = STRINGS[13] +
							   jsonTypeNameForLogs +
							   STRINGS[15] +
							   ex.getMessage();
				Logger.info();
			} catch (UnsupportedEncodingException ex) {
				String error = STRINGS[10] +
							   jsonTypeNameForLogs +
							   STRINGS[9] +
							   ex.getMessage();
				Logger.info();
			} catch (IOException ex) {
				String error = STRINGS[16] +
							   jsonTypeNameForLogs +
							   STRINGS[9] +
							   ex.getMessage();
				Logger.info();
			} catch (NullPointerException ex) {
				String error = STRINGS[19] +
							   jsonTypeNameForLogs +
							   STRINGS[18] +
							   ex.getMessage();
				Logger.info();
			} finally {
			    closeQuietly(outputStream);
			}
		}

		// At this point, the exception has occurred, and therefore we
		// return false.
		return false;
	}

	// Utility functions.
	private static boolean addDeviceInfo(JSONObject jsonObj, Context context) throws JSONException {
	    
		jsonObj.put(STRINGS[33], "");
		
		long androidId = DeviceInfo.getAndroidId(context);
		if (androidId == 0) {
			Logger.warn();
			return false;
		}

		jsonObj.put(STRINGS[31], androidId);
		String iid = DeviceInfo.getInstanceId(context);
		if(StringUtils.isEmpty(iid)) {
			Logger.warn();
			return false;
		}

		jsonObj.put(STRINGS[32], iid);
		jsonObj.put(STRINGS[30], STRINGS[29]);
		return true;
	}
	
	/**
	 * Uses the platform default charset and passes flag 10 to Base64Encoder; any exception returns
	 * null.
	 */
	public static String encode(String str) {
		String encodedStr = null;
		try {
			byte[] data = str.getBytes();
			encodedStr = Base64Encoder.encodeToString(data, 10);
		} catch(Exception e) {
			Logger.warn();
		}
		return encodedStr;
	}
	
	/**
	 * Empties the ad request file and clears the event cache; no request is sent here.
	 */
	public static void clearAndSend(final Context applicationContext) {
		Logger.info();
		writeJson(applicationContext, AD_REQUEST_NAME, null);
		clearCache(applicationContext);
	}

	/**
	 * Sends one event right away on the caller's thread without caching it, so the event is lost
	 * if the send fails. A 200 response then flushes any cached events, and every exception is
	 * swallowed.
	 */
	public static void sendImmediately(Context context, JSONObject json) {
		try {
			JSONArray events = new JSONArray();
			events.put(json);
			final JSONObject sendObj = new JSONObject();
			sendObj.put(BATCH_KEY, events);
			boolean success = addDeviceInfo(sendObj, context);
			if(!success) return;

			String message = STRINGS[28] + json.toString();
			Logger.info();
			int status = HttpSender.send(context, sendObj, true);
			
			if (status == 200) {
				Logger.info();
				flush(context, null);
			}
		} catch(JSONException ex) {

		} catch (Exception ex) {

		}
	}

	
	
    private static String compress(String str) {
        String encodedStr = null;
        try {
            byte[] data = str.getBytes(CHARSET);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            OutputStream zipStream = new GZIPOutputStream(out);
            zipStream.write(data);
            // The gzip stream must be closed before toByteArray so its trailer is written into
            // out.
            zipStream.close();
            data = out.toByteArray();
            out.close();
            encodedStr = DeviceInfo.encode(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return encodedStr;
    }
    
	private static void clearCache(Context context) {
        // Clears both the in-memory copy and the file, so the next flush reloads an empty
        // container.
        cache = null;
        writeJson(context, CACHED_BATCHES_NAME, null);
    }

	/**
	 * Merges newEvents into the cached queue, then sends the queue batch by batch and updates the
	 * cache according to each response.
	 */
	private static void flush(Context context, JSONArray newEvents) {
        String jsonName = CACHED_BATCHES_NAME;
        if (cache == null) {
            // Lazily loads the cache file once; if loading fails, a new empty container is used.
            cache = loadJson(context, jsonName);
        }
        
        JSONObject batchesContainer = (cache != null) ? cache : new JSONObject();
        JSONArray currentBatches = batchesContainer.optJSONArray(BATCH_KEY);
        if (currentBatches == null) {
            currentBatches = new JSONArray();
        }

        // Add new events to queue.
        try {
            if (newEvents != null && newEvents.length() > 0) {
                for (int i=0; i<newEvents.length(); i++) {
                    // New events go at the end, so they sit at the highest indices that
                    // splitBatches visits first.
                    currentBatches.put(newEvents.get(i));
                }
            }
            // Without network, the merged queue is saved and nothing is sent.
            if (!DeviceInfo.isNetworkAvailable(context)) {
                // return early as we still don't have network capabilities. New events persisted.
                batchesContainer.put(BATCH_KEY, currentBatches);
                writeJson(context, CACHED_BATCHES_NAME, batchesContainer);
                return;
            }
        } catch (JSONException e) {
        }

        if (currentBatches.length() <= 0) return;

        // 20 * 1024 = 20480, the same per-batch cap used inside splitBatches.
        ArrayList<JSONArray> batches = splitBatches(currentBatches, 20 * 1024);
        // Shallow copy: removeSentBatch and saveBatches change the backup list, so the loop over
        // batches keeps its indices stable.
        ArrayList batchesBackup = new ArrayList();
        batchesBackup.addAll(batches);

        // logging
        int totalCurrentBytes;
        try {
            totalCurrentBytes = currentBatches.toString().getBytes(CHARSET_ENCODING).length;
            String batchAmountString = STRINGS[4] + totalCurrentBytes;
            Logger.info();
        } catch (UnsupportedEncodingException e) {
            // do nothing
        }

        String batchAmountString = STRINGS[5] + batches.size() + STRINGS[3];
        Logger.info();

        boolean stop_flush = false;
        for (int j = 0; j < batches.size(); j++) {
            JSONArray currentBatch = batches.get(j);
            // Set only by a 401 response, and ends the whole flush before the next batch.
            if (stop_flush) return;

            // Empty batches, which splitBatches produces when one event exceeds the cap, are
            // removed without being sent.
            if (currentBatch.length() <= 0) {
                batchesBackup.remove(currentBatch);
                continue;
            }

            int requestResponse = 0;
            try {
                // The cache container is reused as the request body: BATCH_KEY is swapped for the
                // current batch, and sendObject refers to the same object, so device fields also
                // end up in the saved cache.
                batchesContainer.put(BATCH_KEY, currentBatch);
            } catch (JSONException ex) {
                String error = STRINGS[6] + ex;
                Logger.info();
                removeSentBatch(context, batchesContainer, currentBatch, batchesBackup);
                // Skip sending this batch.
                continue;
            }

            JSONObject sendObject = batchesContainer;
            try {
                if (!addDeviceInfo(batchesContainer, context)) {
                    saveBatches(context, batchesContainer, batchesBackup);
                    return;  // Exit - required device info is missing.
                }
            } catch (Exception ex) {
                String error = STRINGS[8] + ex;
                Logger.info();
                saveBatches(context, batchesContainer, batchesBackup);
                return;
            }

            if (sendObject != null) {
                try {
                    String logBatchText = STRINGS[7] + sendObject.toString(1);
                    Logger.debug();
                } catch (JSONException ex) {
                    String logBatchText = STRINGS[7] + sendObject.toString();
                    Logger.debug();
                }
            }
            // The response code picks what happens to this batch and the remaining ones.
            requestResponse = HttpSender.send(context, sendObject, true);

            switch(requestResponse) {
                case 200:
                    // if succeeded, drop the sent batch and continue.
                    removeSentBatch(context, batchesContainer, currentBatch, batchesBackup);
                    break;
                // These codes drop the batch the same way as a success, so it is not retried.
                case -5:
                case -4:
                case -3:
                case -2:
                    removeSentBatch(context, batchesContainer, currentBatch, batchesBackup);
                    break;
                case 429:
                case -1:
                case 404:
                case 500:
                    // Keep the remaining events for sending later.
                    saveBatches(context, batchesContainer, batchesBackup);
                    break;
                case 401:
                    // Wipes the entire queue, and stop_flush ends the loop.
                    clearCache(context);
                    stop_flush = true;
                    break;
                default:
                    saveBatches(context, batchesContainer, batchesBackup);
                    break;
            }
        }
    }

    /**
     * Replaces both the in-memory container and the file contents.
     */
    private static void saveCache(Context context, JSONObject batchesContainer) {
        cache = batchesContainer;
        writeJson(context, CACHED_BATCHES_NAME, batchesContainer);
    }
}
