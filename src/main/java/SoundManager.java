import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 *
 * simple thread-based,
 * incredibly temperamental sound manager that can only
 * play one sound at a time.
 */
public final class SoundManager implements Runnable 
{
    private Hashtable soundData_ = new Hashtable();
    private Hashtable mimeTypes_ = new Hashtable();
    private boolean enabled_ = true;

    // private state vars
    private Player player_;
    private int priority_;
    private volatile boolean running_;
    private Thread thread_;
    private String nextName_;
    // state vars are modified by different threads
    // (public methods executing on the event thread)
    private int state = 0;
    private boolean loopNext_ = false;

    // a non-looping sound plays at least this many millis before a stop request ends it
    private int ttl_ = 0;

    public SoundManager() {
        startThread();
    }
    private void startThread() {
        this.running_ = true;
        this.state = 0;
        // The worker thread is created only once, even if this is called again.
        if (thread_ == null) {
            thread_ = new Thread(this);
            thread_.start();
        }
    }

    public final synchronized void setEnabled(boolean toggle) {
        this.enabled_ = toggle;
        if (!toggle) {
            this.stopPlayback();
        }
    }
    public final boolean getEnabled() {
        return this.enabled_;
    }
    /**
     *
     * name: unique identifier
     * res: resource name of sound data
     * mtype: MIME type of the data
     */
    public final void loadSound(String name, String res, String mtype) {
        try {
            byte[] data = ResourceManager.loadBytes(res);
            this.soundData_.put(name, data);
            this.mimeTypes_.put(name, mtype);
        } catch (Exception e) {
            // Any load failure becomes an unchecked exception, so callers need not declare it.
            throw new RuntimeException("Unable to load sound: "+res);
        }
    }

    /**
     * play a sound
     * @param priority higher priority sounds will interrupt lower priority ones
     * @param durationMillis -1 loops forever; otherwise the minimum time the sound
     *        plays before it may be stopped
     */
    public final synchronized void play(String name,
                                        int priority, int durationMillis) {
            // presume durationMillis==-1 is infinite loop-play-dammit mode
            enqueue(name, (durationMillis==-1), priority, durationMillis);
    }

    private synchronized void enqueue(String name, boolean loop,
                                        int priority, int ttl) {
        if (!this.enabled_) {
            return;
        }
        // A request below the priority of the sound now playing is dropped; once that sound has
        // ended or failed to start, any request is taken.
        if (priority < this.priority_ && player_ != null && player_.getState() == Player.STARTED) {
            return;
        }
        try {
            if (player_ != null) {
                this.state = 0;
                // Blocks until the worker thread has released the current player and set state to
                // 1; wait() gives up the lock so run() can enter its synchronized block and
                // notify.
                while (this.state==0) {
                    this.wait();
                }
            }
            // now set up our state
            this.ttl_ = ttl;
            nextName_ = name;
            loopNext_ = loop;
            priority_ = priority;
            // finally, notify worker thread we want it to start playin'
            this.state = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized void stopPlayback() {
        // The worker reads the change on its next pass, and a non-looping sound may keep playing
        // until its ttl_ has passed.
        this.state = 0;
   }

    /**
     * Worker loop polling the state: 0 means stop and release the current player,
     * then go idle and wake a waiting enqueue; 1 means idle; 2 means start playing
     * the queued sound, then go idle.
     */
    public final void run() {
        long t0 = -1;
        while (this.running_) {
            synchronized (this) {
                switch (state) {
                    case 0: {
                        // priority_ is only reset once the player was
                        // deallocated without an exception
                        try {
                            if (player_ != null) {
                                // Looping sounds have no minimum play time and are stopped at
                                // once.
                                if (loopNext_) {
                                    player_.stop();
                                } else {
                                    if (player_.getState()==Player.STARTED) {
                                        // t0 is the time the current sound started, so a stop
                                        // request is held off until ttl_ millis have passed. With
                                        // ttl_ 500 and a stop at 200 ms, the loop keeps retrying
                                        // every 10 ms for about 300 ms more.
                                        if (System.currentTimeMillis()-t0 > ttl_) {
                                            player_.stop();
                                        } else {
                                            // still within its minimum play time: wait and retry
                                            ResourceManager.sleep(10);
                                            // Leaves state at 0 so the next pass of the loop
                                            // checks the time again.
                                            continue;
                                        }
                                    }
                                }
                                player_.deallocate();
                                player_ = null;
                                loopNext_ = false;
                                priority_ = 0;
                            }
                        } catch (Exception e) {
                            System.out.println("ERR DEALLOC: "+e.getMessage());
                            e.printStackTrace();
                        }
                        // OK wake the enqueueing thread waiting in enqueue and release the lock
                        this.state = 1;
                        this.notify();
                        break;
                    }
                    case 1: {
                        // waiting gives up the lock, so play and setEnabled are not held off
                        try { this.wait(100); } catch (InterruptedException e) {}
                        break;
                    }
                    case 2: {
                        try {
                            if (nextName_ != null) {
                                t0 = System.currentTimeMillis();
                                this.startPlayer();
                            }
                        } catch (Exception ee) {
                            System.out.println("ERR PLAY: "+ee.getMessage());
                            ee.printStackTrace();
                        }
                        this.state = 1;
                        break;
                    }
                }
            }
        }
        System.out.println("MMAPI Sound Manager Thread ended");
    }
    private void startPlayer() throws Exception {
        // A name never loaded gives null data here; the resulting exception is caught and printed
        // in run().
        byte[] data = (byte[]) soundData_.get(nextName_);
        String mimeType = (String) mimeTypes_.get(nextName_);
        player_ = Manager.createPlayer(new ByteArrayInputStream(data), mimeType);
        player_.realize();
        player_.prefetch();

        VolumeControl vol = (VolumeControl) player_.getControl("VolumeControl");
        if (vol != null) {
            vol.setLevel(100);
        }
        // A loop count of -1 repeats the sound until it is stopped.
        player_.setLoopCount((loopNext_?-1:1));
        player_.start();
        // Clearing the name makes a second state 2 without a new enqueue do nothing.
        nextName_ = null;
    }
  }
