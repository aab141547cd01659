/*
 * Backs up SharedPreferences to Google Play Games saved-game snapshots and restores them, through
 * one shared instance from getInstance that init configures. Saving reads a preferences map on the
 * calling thread, turns it into text and writes it on a new thread: open the snapshot, settle any
 * conflict with resolveSnapshot, then commit the bytes with a timestamped description and cover
 * image. Loading opens the same snapshot name, parses the text back into entries, stores them in a
 * private preferences file and reports to the listener registered for that name. Static maps keyed
 * by preference name carry preferences, editors and listeners between the synchronous entry points
 * and the asynchronous callbacks. When no player is signed in, loadPrefs and save start a sign-in
 * through GameHelper and record the request instead of touching snapshots.
 */
package app.zenvadex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import com.ralrozo.swipedgeo.GameHolder;

import com.google.android.gms.games.Games;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZenvaDexHelper {

    /**
     * Static, so setting it through any instance changes it for all of them.
     */
    protected static boolean loggingEnabled;
    /**
     * Filled only by checkNamedSnapshot: true when the named snapshot had at least one byte, false
     * when it was empty or unreadable; hasSnapshot reads it.
     */
    HashMap<String, Boolean> snapshotExists = new HashMap<>();
    /**
     * Static cover image from the last save call; every later write through saveNamed or
     * saveLoadedPrefs attaches it.
     */
    private static Bitmap coverImage;
    private static ZenvaDexHelper instance;
    /**
     * Last bytes read by any of the four read paths; the check methods decide presence from its
     * length, and the write methods use a local array of the same name instead.
     */
    private static byte[] snapshotData;
    /**
     * Prefix of every snapshot name, empty until init sets it; named snapshots append the
     * preference name to it.
     */
    private String saveKey = "";
    private boolean hasCloudData;
    /**
     * Receives onDefaultPrefsLoaded after loadSnapshot; while null that result is dropped.
     */
    private Listener listener;
    /**
     * Set by save; onSaved is called on the background save thread once the write has been
     * requested, not when the commit finishes.
     */
    private Callback callback;
    /**
     * Preferences per name: save registers the caller's preferences, and applyPrefsMap replaces
     * them with the local file a load filled.
     */
    protected static HashMap<String, SharedPreferences> preferencesByName = new HashMap<>();
    protected static HashMap<String, SharedPreferences.Editor> editorsByName = new HashMap<>();
    /**
     * Listener per name registered by loadPrefs; applyPrefsMap and loadNamedSnapshot look it up by
     * the same name.
     */
    protected static HashMap<String, ZenvaDexHelper.Listener> listenersByName = new HashMap<>();
    /**
     * Set by init; loadPrefs and save dereference it, so init has to run before either.
     */
    private GameHelper gameHelper;
    /**
     * Preferences filled by the last loadSnapshot; saveLoadedPrefs writes them back to the default
     * snapshot.
     */
    private static SharedPreferences loadedPrefs;


    int attempts = 0;

    public ZenvaDexHelper() {
    }

    //region helper functions
    // writes and reads snapshot
    private void applyPrefsMap(HashMap<String, String> prefs, String keyName, boolean isString){
        // Stores the parsed entries of a named snapshot in the private file "scrPref" plus
        // keyName, reporting progress per entry to that name's listener, and registers the file
        // and its editor under keyName.
        Iterator<Map.Entry<String, String>> iterator = prefs.entrySet().iterator();

        // Replaces any preferences that save registered under the same name, so the onPrefsLoaded
        // that follows receives this local file.
        preferencesByName.put(keyName, GameHolder.getContext().getSharedPreferences("scrPref"+keyName, Context.MODE_PRIVATE));
        editorsByName.put(keyName, preferencesByName.get(keyName).edit());

        int progressCount = 0;
        float accumulator = 0;
        // Held as a float so the progress division below is not integer division.
        float max = prefs.size();

        while (iterator.hasNext()) {
            try {
                Map.Entry<String, String> entry = iterator.next();
                // Whitespace is stripped because the map's string form separates entries with ",
                // ", which leaves a leading space on every key after the first.
                String key = entry.getKey().replaceAll("\\s+", "");
                String val = entry.getValue();

                // With isString every value is stored as a string; otherwise inferType chooses the
                // put method.
                if(isString){
                    editorsByName.get(keyName).putString(key, val);
                }else {
                    // Example: "42" gives 0 and putInt, "3000000000" overflows int and gives 4 and
                    // putLong, "2.5" gives 5 and putFloat, "true" gives 3, "abc" gives 2; a code
                    // without a case stores nothing.
                    byte type = inferType(val.toString());

                    switch (type) {
                        case 0:
                            editorsByName.get(keyName).putInt(key, Integer.parseInt(val));
                            break;
                        case 1:
                            editorsByName.get(keyName).putFloat(key, Float.parseFloat(val));
                            break;
                        case 2:
                            editorsByName.get(keyName).putString(key, val);
                            break;
                        case 3:
                            editorsByName.get(keyName).putBoolean(key, Boolean.parseBoolean(val));
                            break;
                        case 4:
                            editorsByName.get(keyName).putLong(key, Long.parseLong(val));
                            break;
                        case 5:
                            float floatValue = (float) Double.parseDouble(val);
                            editorsByName.get(keyName).putFloat(key, floatValue);
                            break;
                    }
                }
                progressCount++;
                // Example: with 4 entries the listener sees 25, 50, 75 and 100.
                accumulator = progressCount / max;
                int progress = Math.round(accumulator * 100f);
                // A missing listener throws here after the value is already in the editor; the
                // catch below skips only the progress report, so the entry is still saved.
                listenersByName.get(keyName).onProgress(progress);

            } catch(Exception e) {
                // A failing entry is skipped along with its progress step, and the loop continues
                // with the next one.
                e.printStackTrace();
            }
        }
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // listener called after this sees the new values.
        editorsByName.get(keyName).apply();
    }

    /**
     * Reverses the Map.toString form written by saveNamedInBackground: drop the outer braces,
     * split on commas, then split each pair on "=". Example: "{a=1, b=x}" gives "a"->"1" and "
     * b"->"x"; the space is removed in applyPrefsMap. A pair with an empty value, or with a comma
     * or "=" inside a key or value, does not split into two parts and is dropped.
     */
    private HashMap<String, String> parseSnapshotMap(String rawMap)  {
        // Remove curly braces and split the string into key-value pairs
        String[] pairs = rawMap.substring(1, rawMap.length() - 1).split(",");

        // Create the HashMap to store parsed values
        HashMap<String, String> map = new HashMap<>();

        // Split each key-value pair and add them to the map
        for (String pair : pairs) {
            String[] parts = pair.split("=");
            if (parts.length == 2 && !parts[1].isEmpty()) {
                map.put(parts[0], parts[1]);
            }
        }

        return map;
    }

    /**
     * Writes text to the default snapshot named saveKey, the one loadSnapshot reads back as JSON.
     */
    private void writeSnapshot(final String snapshot, final Bitmap coverImage)  {
        // An exception while setting up the write is swallowed, so saveInBackground still calls
        // onSaved.
        try {
            final SnapshotsClient snapshotsClient =
                    Games.getSnapshotsClient(GameHolder.getContext(), GoogleSignIn.getLastSignedInAccount(GameHolder.getContext()));

            // Encoded with the platform default charset, which the read paths also use when they
            // build a String from the bytes.
            final byte[] snapshotData = snapshot.toString().getBytes();

            // The true argument creates the snapshot when none exists under this name.
            final  Task<SnapshotsClient.DataOrConflict<Snapshot>> pending = snapshotsClient.open(saveKey, true, 3);

            pending.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    // pending has completed at this point, so resolveSnapshot can read its result
                    // directly; a null return drops this write without any report.
                    Task<Snapshot> resolved = resolveSnapshot(pending, 0);
                    if (resolved != null) {
                        resolved.addOnCompleteListener(new OnCompleteListener<Snapshot>() {
                            @Override
                            public void onComplete(Task<Snapshot> task) {
                                final Snapshot snapshot = resolved.getResult();
                                if (snapshot == null) {
                                    return;
                                }

                                // The description shows the local date and time of this write.
                                final String id = "New backup on " +
                                        SimpleDateFormat.getDateTimeInstance()
                                                .format(Calendar.getInstance().getTime());

                                final Snapshot snapshot_ = snapshot;
                                snapshot_.getSnapshotContents().writeBytes(snapshotData);
                                SnapshotMetadataChange metadataChange =
                                        new SnapshotMetadataChange.Builder()
                                                .setCoverImage(coverImage)
                                                .setDescription(id)
                                                .e(100).build();

                                // The commit's own result is not observed, so a failed commit is
                                // not reported.
                                snapshotsClient.commitAndClose(snapshot_, metadataChange);

                            }
                        });
                    }
                }
            });
        }catch(Exception e){}
    }

    /**
     * Same steps as writeSnapshot, but on the snapshot named saveKey plus prefName, which
     * loadNamedSnapshot and checkNamedSnapshot open.
     */
    private void writeNamedSnapshot(final String snapshot, final Bitmap coverImage, final String prefName) {
        try {
            final SnapshotsClient snapshotsClient =
                    Games.getSnapshotsClient(GameHolder.getContext(), GoogleSignIn.getLastSignedInAccount(GameHolder.getContext()));

            final byte[] snapshotData = snapshot.toString().getBytes();

            // Uses the same name rule as loadNamedSnapshot, so the two meet only when both get the
            // same prefName.
            final Task<SnapshotsClient.DataOrConflict<Snapshot>> pending = snapshotsClient.open(saveKey + prefName, true, 3);

            pending.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    Task<Snapshot> resolved = resolveSnapshot(pending, 0);
                    if (resolved != null) {
                        resolved.addOnCompleteListener(new OnCompleteListener<Snapshot>() {
                            @Override
                            public void onComplete(Task<Snapshot> task) {
                                if (resolved == null) {
                                    return;
                                }
                                final Snapshot snapshot = resolved.getResult();
                                if (snapshot == null) {
                                    return;
                                }

                                final String id = "New backup on " +
                                        SimpleDateFormat.getDateTimeInstance()
                                                .format(Calendar.getInstance().getTime());

                                final Snapshot snapshot_ = snapshot;
                                snapshot_.getSnapshotContents().writeBytes(snapshotData);
                                SnapshotMetadataChange metadataChange =
                                        new SnapshotMetadataChange.Builder()
                                                .setCoverImage(coverImage)
                                                .setDescription(id)
                                                .e(100).build();

                                snapshotsClient.commitAndClose(snapshot_, metadataChange);

                            }
                        });
                    }
                }
            });
        }catch(Exception e){}
    }

    /**
     * Reads the entries on the calling thread, so the saved values are those present at the call,
     * then writes them as JSON on a new thread; loadSnapshot expects this JSON form.
     */
    private void saveInBackground(final SharedPreferences preferences, final Bitmap cover){
        // Convert SharedPreferences to JSONObject
        Map<String, ?> allEntries = preferences.getAll();
        final JSONObject prefsJson = new JSONObject(allEntries);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeSnapshot(prefsJson.toString(), cover);
                if(callback != null) {
                    callback.onSaved();
                }
            }
        });
        thread.start();
    }

    /**
     * Saves a named preferences set; the map is read on the calling thread, and the write and
     * onSaved happen on a new thread.
     */
    private void saveNamedInBackground(final SharedPreferences preferences, final Bitmap cover, final String prefName){
        Map<String, ?> allEntries = preferences.getAll();
        new JSONObject(allEntries);
        System.out.println(" ");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // the map's own string form is stored, see parseSnapshotMap
                writeNamedSnapshot(allEntries.toString(), cover, prefName);
                // Runs after writeNamedSnapshot returns, which happens before the asynchronous
                // open and commit finish.
                if(callback != null) {
                    callback.onSaved();
                }
            }
        });
        thread.start();
    }

    /**
     * Maps a JSON value to the type codes also used by inferType and the switches: 0 int, 1 float
     * or double, 2 string, 3 boolean, 4 long, and -1 for anything else, such as nested objects,
     * which jsonToPrefs then skips.
     */
    private byte typeOf(Object object) {

        if (object instanceof Integer) {
            return 0;
        }
        else if (object instanceof Float || object instanceof java.lang.Double) {
            return 1;
        }
        else if (object instanceof String) {
            return 2;
        }
        else if (object instanceof Long) {
            return 4;
        }
        else if (object instanceof java.lang.Boolean) {
            return 3;
        }

        return -1;
    }

    /**
     * Tries the narrowest parse first: int, then long, then double, then float, and finally an
     * exact boolean literal, else string; an empty string gives -1. Example: "True" fails every
     * numeric parse and does not equal "true", so it is stored as a string. Each failed parse
     * prints a stack trace, so a plain text value logs four of them.
     */
    private byte inferType(String object){

        if(!object.isEmpty()){
            try{
                int i = Integer.parseInt(object);
                return 0;
            }
            catch(Exception e){
                e.printStackTrace();
                try{
                    long i = Long.parseLong(object);
                    return 4;
                }
                catch(Exception c){
                    c.printStackTrace();
                    try{
                        double d = Double.parseDouble(object);
                        return 5;
                    }
                    catch(Exception cl){
                        cl.printStackTrace();
                        try{
                            float f = Float.parseFloat(object);
                            return 1;
                        }
                        catch(Exception cld){
                            cld.printStackTrace();
                            if(object.equals("true") || object.equals("false")){
                                return 3;
                            }
                            else{
                                return 2;
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }
    //endregion

    public static ZenvaDexHelper getInstance() {
        // Created on first call; init still has to run before loading or saving.
        if(instance == null) {
            instance = new ZenvaDexHelper();
        }
        return instance;
    }

    /**
     * Writes parsed JSON values into the file "scrPref", which has no name suffix and so is
     * separate from the named files; keys absent from the JSON keep their old values.
     */
    private SharedPreferences jsonToPrefs(JSONObject jsonObject) {
        Iterator<String> keys = jsonObject.keys();
        SharedPreferences preferences = GameHolder.getContext().getSharedPreferences("scrPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        while (keys.hasNext()) {
            try {
                String key = keys.next();
                Object value = jsonObject.get(key);
                switch(typeOf(value)) {
                    case 0:
                        editor.putInt(key, (Integer) value);
                        break;
                    case 1:
                        // Numbers with a fraction come back from JSON parsing as Double, so they
                        // are narrowed to float.
                        editor.putFloat(key, ((Double) value).floatValue());
                        break;
                    case 2:
                        editor.putString(key, (String) value);
                        break;
                    case 3:
                        editor.putBoolean(key, (Boolean) value);
                        break;
                    case 4:
                        editor.putLong(key, (Long) value);
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        editor.apply();
        return preferences;
    }

    // load default
    protected void  loadSnapshot()  {
        // Reads the default snapshot saveKey, expects the JSON written by saveInBackground, fills
        // the "scrPref" file through jsonToPrefs and passes it to onDefaultPrefsLoaded.
        SnapshotsClient snapshotsClient =
                Games.getSnapshotsClient(GameHolder.getContext(), GoogleSignIn.getLastSignedInAccount(GameHolder.getContext()));

        // The true argument creates an empty snapshot when none exists.
        snapshotsClient.open(saveKey, true , 3)
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("GameHelper", "onFailure: Error   while opening Snapshot " , e);
            }
        })
        .continueWith(new Continuation< SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
            @Override
            public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                // addOnFailureListener returns the same task, so this continuation also runs after
                // a failed open, and getResult then throws, failing the chain so no listener is
                // called.
                Snapshot snapshot = task.getResult().getData();

                try {
                    snapshotData = snapshot.getSnapshotContents().readFully() ;
                    String res = new String(snapshotData);

                    JSONObject jsonObject = new JSONObject(res);
                    loadedPrefs = jsonToPrefs(jsonObject);

                    // The contents are read a second time to become the task result; the listener
                    // uses loadedPrefs instead.
                    return  snapshot.getSnapshotContents().readFully();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Read or parse errors end here with a successful task, so onDefaultPrefsLoaded
                // still fires with whatever loadedPrefs held before, null if nothing was loaded
                // yet.
                return null;
            }
        }).addOnCompleteListener(new OnCompleteListener<byte[]>() {
            @Override
            public void onComplete(Task<byte[]> task) {
                if (task.isSuccessful() && listener != null){
                    listener.onDefaultPrefsLoaded(loadedPrefs);
                }
            }
        });
    }

    protected void loadNamedSnapshot(final String prefKeyName, final boolean isString) {
        // Reads the snapshot named saveKey plus prefKeyName, parses its map text, stores the
        // entries through applyPrefsMap and then hands the filled file to the listener registered
        // under that name.
        System.out.println("====" + "Cloud Pref Name = " + prefKeyName);
        SnapshotsClient snapshotsClient =
                Games.getSnapshotsClient(GameHolder.getContext(), GoogleSignIn.getLastSignedInAccount(GameHolder.getContext()));

        snapshotsClient.open(saveKey + prefKeyName, true , 3)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        System.out.println("====" + "Cloud Failed");
                        Log.e("GameHelper", "onFailure: Error   while opening Snapshot " , e);
                    }
                })
                .continueWith(new Continuation< SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                    @Override
                    public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws IOException {
                        Snapshot snapshot = task.getResult().getData();
                        System.out.println("====" + "Cloud Try");
                        snapshotData = snapshot.getSnapshotContents().readFully();
                        String res = new String(snapshotData);
                        HashMap<String, String> map = parseSnapshotMap(res);
                        applyPrefsMap(map, prefKeyName, isString);
                        return  snapshot.getSnapshotContents().readFully();
                    }
                }).addOnCompleteListener(new OnCompleteListener<byte[]>() {
                    @Override
                    public void onComplete(Task<byte[]> task) {
                        if (task.isSuccessful()){
                            System.out.println("====" + "Cloud onComplete success = " + prefKeyName);
                            if(listenersByName.get(prefKeyName) != null){
                                for(int i = 0; i < preferencesByName.size(); i++){
                                }
                                // preferencesByName now holds the file that applyPrefsMap filled
                                // for this name.
                                listenersByName.get(prefKeyName).onPrefsLoaded(preferencesByName.get(prefKeyName), prefKeyName);
                            }
                        }
                    }
                });
    }

    /**
     * Returns a task holding the usable snapshot: the opened one when there is no conflict, or the
     * result of resolving the conflict, trying again when the resolution conflicts again.
     */
    Task<Snapshot> resolveSnapshot(Task<SnapshotsClient.DataOrConflict<Snapshot>> pending, int attempt) {
        int nextDepth = attempt + 1;

        try {
            // Open the conflict and resolve it if necessary, or just return the snapshot if no
            // conflict.
            if (!pending.getResult().isConflict()) {
                // no conflict, return the snapshot
                TaskCompletionSource<Snapshot> source = new TaskCompletionSource<>();
                source.setResult(pending.getResult().getData());
                return source.getTask();
            } else {
                // there are versions to resolve, solve it
                // 1. get the conflicting versions from the result object
                SnapshotsClient.SnapshotConflict conflict = pending.getResult().getConflict();

                Snapshot mSnapshot = conflict.c();
                Snapshot mSnapshotB = conflict.b();

                // Keep the snapshot whose metadata value is greater
                if(mSnapshot.getMetadata().Y0() < mSnapshotB.getMetadata().Y0()){
                    mSnapshot = mSnapshotB;
                }

                // 2. resolve the conflict with the chosen snapshot, retrying on further conflicts
                SnapshotsClient snapshotsClient = Games.getSnapshotsClient(GameHolder.getContext(), GoogleSignIn.getLastSignedInAccount(GameHolder.getContext()));

                // The retry passes nextDepth + 1: attempt 0 gives nextDepth 1, so the retry runs
                // with attempt 2, whose nextDepth of 3 makes its continuation return null.
                return snapshotsClient.resolveConflict(pending.getResult().getConflict().getConflictId(), mSnapshot).continueWithTask(
                        new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
                            @Override
                            public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                                if(nextDepth < 3)
                                    return resolveSnapshot(task, nextDepth + 1);
                                return null;
                            }
                        });
            }
        }catch (RuntimeException e){
                return null;
        }
    }

    //region get/set
    public void loadPrefs(Listener listener, String prefKeyName, boolean isString){
        // Registered first so applyPrefsMap and the completion handler find the listener once
        // loading runs.
        listenersByName.put(prefKeyName, listener);
        saving = false;
        // While signed out only a sign-in is started; the load itself does not run from this call.
        if (!gameHelper.isSignedIn()){
            gameHelper.signIn();
            connectRequested = true;
            GameHelper.pendingAction = 2;
        }
        else{
            loadNamedSnapshot(prefKeyName, isString);
        }
    }

    protected void saveLoadedPrefs()  {
        // Puts the last default-snapshot load back to the cloud in JSON form with the stored cover
        // image.
        saveInBackground(loadedPrefs, coverImage);
    }

    public void save(SharedPreferences prefs, Bitmap coverImage, final String prefKeyName, Callback callback) {
        // Registered by name so saveNamed can find these preferences if the write is triggered
        // after sign-in.
        preferencesByName.put(prefKeyName, prefs);
        this.coverImage = coverImage;
        this.callback = callback;
        saving = true;
        if (!gameHelper.isSignedIn()){
            // A sign-in already requested is not started again; the write does not run from this
            // call while signed out.
            if(!connectRequested) {
                this.gameHelper.signIn();
                connectRequested = true;
            }
        }
        else{
            saveNamed(prefKeyName);
        }
    }

    protected void saveNamed(String prefKeyName){
        // Uses whatever is registered under the name: the caller's preferences from save, or the
        // local file after a load of the same name.
        saveNamedInBackground(preferencesByName.get(prefKeyName), coverImage, prefKeyName);
    }

    protected void checkHasData(){
        // Sets hasCloudData from whether the default snapshot holds any bytes.
        SnapshotsClient snapshotsClient =
                Games.getSnapshotsClient(GameHolder.getContext(), GoogleSignIn.getLastSignedInAccount(GameHolder.getContext()));

        // Because a missing snapshot is created empty, "no save yet" shows up as length 0 and so
        // as false.
        snapshotsClient.open(saveKey, true , 3)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        System.out.println(" IN CHECK fail");
                        Log.e("GameHelper", "onFailure: Error   while opening Snapshot ", e);
                    }
                })
                .continueWith(new Continuation< SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                    @Override
                    public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        Snapshot snapshot = task.getResult().getData();
                        try {
                            snapshotData = snapshot.getSnapshotContents().readFully();
                            System.out.println(" IN CHECK saveget");
                        } catch (IOException e) {
                            Log.e("GameHelper", " Problem on reading Snapshot", e);
                        }
                        return null;
                    }
                }).addOnCompleteListener(new OnCompleteListener<byte[]>() {
                    @Override
                    public void onComplete(Task<byte[]> task) {
                        if(snapshotData != null) {
                            if (snapshotData.length == 0) {
                                hasCloudData = false;
                                System.out.println(" IN CHECK false");
                            } else if (snapshotData.length > 0) {
                                hasCloudData = true;
                                System.out.println(" IN CHECK True");
                            }
                        }
                        else{
                                hasCloudData = false;
                        }
                    }
                });
    }

    /**
     * Records in snapshotExists whether the named snapshot holds any bytes, and when showProgress
     * is set hides GameHelper.failureHandler on both the failure and completion paths.
     */
    protected void checkNamedSnapshot(final String fileName, final boolean showProgress){
        SnapshotsClient snapshotsClient =
                Games.getSnapshotsClient(GameHolder.getContext(), GoogleSignIn.getLastSignedInAccount(GameHolder.getContext()));

        // As in checkHasData, a missing snapshot is created empty and is then recorded as false.
        snapshotsClient.open(saveKey + fileName, true , 3)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("GameHelper", "onFailure: Error   while opening Snapshot " , e);
                        if(showProgress){
                            GameHelper.failureHandler.hide();
                        }
                    }
                })
                .continueWith(new Continuation< SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                    @Override
                    public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        Snapshot snapshot = task.getResult().getData();
                        try {
                            snapshotData = snapshot.getSnapshotContents().readFully() ;
                        } catch (IOException e) {
                            Log.e("GameHelper", " Problem on reading Snapshot", e);
                            if(showProgress){
                                GameHelper.failureHandler.hide();
                            }
                        }
                        return null;
                    }
                }).addOnCompleteListener(new OnCompleteListener<byte[]>() {
                    @Override
                    public void onComplete(Task<byte[]> task) {
                        // This handler runs whether or not the read succeeded, which is why the
                        // failure paths above only hide the progress display.
                        if(snapshotData != null) {
                            if (snapshotData.length == 0) {
                                hasCloudData = false;
                                snapshotExists.put(fileName, false);
                            } else if (snapshotData.length > 0) {
                                hasCloudData = true;
                                snapshotExists.put(fileName, true);
                            }
                        }
                        else
                        {
                            hasCloudData = false;
                            snapshotExists.put(fileName, false);
                        }
                        if(showProgress){
                            GameHelper.failureHandler.hide();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if(showProgress){
                    GameHelper.failureHandler.hide();
                }
            }
        });
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        // Writes the static field, so the setting is shared by all instances.
        this.loggingEnabled = loggingEnabled;
    }
    //endregion

    //region interfaces

    public interface Listener {
        /**
         * Called after loadNamedSnapshot stored every entry, with the local file for that name.
         */
        void onPrefsLoaded(SharedPreferences prefs, String nameOfPrefs);

        /**
         * Called once per stored entry with the share done so far, from 0 to 100.
         */
        void onProgress(int percent);

        /**
         * Called after loadSnapshot, also when reading or parsing failed, with the last loaded
         * preferences.
         */
        void onDefaultPrefsLoaded(SharedPreferences prefs);
    }

    public interface Callback {
        /**
         * Called on the background save thread after the write has been requested.
         */
        void onSaved();
    }
    //endregion

    protected void init(GameHelper gameHelper){
        // Every snapshot name starts with this key, so loads and saves depend on init having run
        // first.
        saveKey = GameHolder.getContext().getPackageName() + "zenvadexUniqueKey";
        hasCloudData = false;
        this.gameHelper = gameHelper;
    }

    /**
     * Set when save or loadPrefs starts a sign-in; save does not start another sign-in while it is
     * true.
     */
    protected boolean connectRequested;
    /**
     * True after save and false after loadPrefs, telling which of the two requests was made last.
     */
    protected boolean saving;

    public boolean hasSnapshot(String name){
        // Valid only after checkNamedSnapshot has finished for this name; otherwise the map has no
        // entry and unboxing the null throws NullPointerException.
        return snapshotExists.get(name);
    }
}
