/*
 * Supplies one mixer, built as a dynamic proxy, that hands out only Clip lines. Each clip is a
 * proxy over a SilentClip, which records the format and frame count when opened. On start it runs
 * a daemon thread that sleeps for the remaining audio time and then sends STOP.
 */
package standin.sound;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * STAND-IN for a sound card (javax.sound output): a mixer whose clips play silently. A started clip stays running for
 * the length of its audio data, then stops and sends STOP to its listeners, so the beeps and sounds of AudioMgr take
 * their time on a machine with no sound card; each clip that plays to its end is logged (INFO). Registered in
 * META-INF/services/javax.sound.sampled.spi.MixerProvider.
 */
public class SilentMixerProvider extends MixerProvider {
  private static final Logger LOG = LogManager.getLogger(SilentMixerProvider.class);
  private static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "stand-in", "plays clips silently", "1") {
  };

  @Override
  public Mixer.Info[] getMixerInfo() {
    return new Mixer.Info[] {INFO};
  }

  @Override
  public Mixer getMixer(Mixer.Info argInfo) {
    if (argInfo != null && argInfo != INFO) {
      throw new IllegalArgumentException("not this provider's mixer: " + argInfo);
    }
    return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class<?>[] {Mixer.class},
        SilentMixerProvider::mixer);
  }

  private static Object mixer(Object argProxy, Method argMethod, Object[] argArgs) {
    Line.Info clipInfo = new Line.Info(Clip.class);
    switch (argMethod.getName()) {
      case "getMixerInfo":
        return INFO;
      case "getSourceLineInfo":
        return (argArgs == null || isClip((Line.Info) argArgs[0])) ? new Line.Info[] {clipInfo} : new Line.Info[0];
      case "getTargetLineInfo":
        return new Line.Info[0];
      case "getSourceLines":
      case "getTargetLines":
        return new Line[0];
      case "isLineSupported":
        return isClip((Line.Info) argArgs[0]);
      case "getMaxLines":
        return isClip((Line.Info) argArgs[0]) ? AudioSystem.NOT_SPECIFIED : 0;
      case "getLine":
        if (!isClip((Line.Info) argArgs[0])) {
          throw new IllegalArgumentException("only clips: " + argArgs[0]);
        }
        SilentClip clip = new SilentClip();
        clip._self = (Clip) Proxy.newProxyInstance(Clip.class.getClassLoader(), new Class<?>[] {Clip.class}, clip);
        return clip._self;
      case "getLineInfo":
        return new Line.Info(Mixer.class);
      default:
        return defaultValue(argProxy, argMethod, argArgs);
    }
  }

  private static boolean isClip(Line.Info argInfo) {
    return argInfo.getLineClass().isAssignableFrom(Clip.class);
  }

  static Object defaultValue(Object argProxy, Method argMethod, Object[] argArgs) {
    switch (argMethod.getName()) {
      case "equals":
        return argProxy == argArgs[0];
      case "hashCode":
        return System.identityHashCode(argProxy);
      case "toString":
        return "silent " + argMethod.getDeclaringClass().getSimpleName();
      default:
        Class<?> type = argMethod.getReturnType();
        if (type == boolean.class) {
          return false;
        }
        if (type == float.class) {
          return 0f;
        }
        if (type == int.class) {
          return 0;
        }
        return (type == long.class) ? (Object) 0L : null;
    }
  }

  /** A clip that keeps its data length and runs silently for that long. */
  static class SilentClip implements InvocationHandler {
    private final List<LineListener> _listeners = new CopyOnWriteArrayList<>();
    Clip _self;
    private AudioFormat _format;
    private int _frames;
    private volatile int _position;
    private volatile boolean _open;
    private Thread _player;

    @Override
    public synchronized Object invoke(Object argProxy, Method argMethod, Object[] argArgs) throws IOException {
      switch (argMethod.getName()) {
        case "open":
          if (argArgs == null) {
            break;
          }
          if (argArgs.length == 1) {
            AudioInputStream in = (AudioInputStream) argArgs[0];
            byte[] data = in.readAllBytes();
            open(in.getFormat(), data.length);
          } else {
            open((AudioFormat) argArgs[0], (Integer) argArgs[3]);
          }
          break;
        case "close":
          stop();
          _open = false;
          send(LineEvent.Type.CLOSE);
          break;
        case "isOpen":
          return _open;
        case "start":
          start();
          break;
        case "stop":
          stop();
          break;
        case "isRunning":
        case "isActive":
          return _player != null;
        case "getFormat":
          return _format;
        case "getFrameLength":
          return _frames;
        case "getMicrosecondLength":
          return micros(_frames);
        case "getFramePosition":
          return _position;
        case "getLongFramePosition":
          return (long) _position;
        case "getMicrosecondPosition":
          return micros(_position);
        case "setFramePosition":
          _position = Math.max(0, Math.min(_frames, (Integer) argArgs[0]));
          break;
        case "addLineListener":
          _listeners.add((LineListener) argArgs[0]);
          break;
        case "removeLineListener":
          _listeners.remove(argArgs[0]);
          break;
        case "getLineInfo":
          return new Line.Info(Clip.class);
        default:
          return defaultValue(argProxy, argMethod, argArgs);
      }
      return null;
    }

    private void open(AudioFormat argFormat, int argBytes) {
      _format = argFormat;
      _frames = (argFormat == null || argFormat.getFrameSize() <= 0) ? 0 : argBytes / argFormat.getFrameSize();
      _position = 0;
      _open = true;
      send(LineEvent.Type.OPEN);
    }

    private long micros(int argFrames) {
      float rate = (_format == null) ? 0 : _format.getFrameRate();
      return (rate <= 0) ? 0 : (long) (argFrames * 1_000_000L / rate);
    }

    private void start() {
      if (_player != null) {
        return;
      }
      long millis = (micros(_frames) - micros(_position)) / 1000;
      _player = new Thread(() -> {
        try {
          Thread.sleep(Math.max(0, millis));
          // Unlike a real Clip, whose frame position advances during playback, this clip keeps its
          // position until the sleep ends and then jumps to the last frame. A stop before then
          // leaves the position where playback started.
          synchronized (this) {
            _position = _frames;
          }
          LOG.info("clip of {} ms played to its end", millis);
        } catch (InterruptedException ex) {
          // stopped early
        }
        synchronized (this) {
          if (_player == Thread.currentThread()) {
            _player = null;
            send(LineEvent.Type.STOP);
          }
        }
      }, "SilentClip");
      _player.setDaemon(true);
      _player.start();
      send(LineEvent.Type.START);
    }

    private void stop() {
      Thread player = _player;
      if (player != null) {
        _player = null;
        player.interrupt();
        send(LineEvent.Type.STOP);
      }
    }

    private void send(LineEvent.Type argType) {
      LineEvent event = new LineEvent(_self, argType, _position);
      for (LineListener l : _listeners) {
        l.update(event);
      }
    }
  }
}
