package dtv.hardware.service;

import dtv.ui.UIServices;
import dtv.util.StringUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * Represents the content frame that holds all visible hardware components.
 */
public class JposServiceFrame {
  static final Logger logger_ = Logger.getLogger(JposServiceFrame.class);
  /**
   * Lazy initialisation without synchronisation; getInstance is expected to be called from a
   * single thread, such as the one UIServices.invoke runs on.
   */
  private static JposServiceFrame INSTANCE = null;
  /**
   * Volatile because it is set by callers of addComponent and read in makeVisible, possibly on
   * different threads.
   */
  private static volatile boolean hasComponents_ = false;
  JFrame frame_;
  private final boolean alwaysHide_;

  /**
   * Gets an instance of this class.
   * 
   * @return an instance of this class.
   */
  public static JposServiceFrame getInstance() {
    if(INSTANCE == null) {
      INSTANCE = new JposServiceFrame();
    }
    return INSTANCE;
  }

  /**
   * Ensures the common window is visible as needed.
   */
  public static void makeVisible() {
    // Nothing is shown until some component has been added at least once.
    if(hasComponents_) {
      UIServices.invoke(new Runnable() {
        @Override
        public void run() {
          JposServiceFrame me = JposServiceFrame.getInstance();
          me.initFrame();
          if(me.frame_.isVisible()) {
            return;
          }
          if(me.frame_.getContentPane().getComponentCount() > 0) {
            if(logger_.isDebugEnabled()) {
              logger_.debug("ensuring visible");
            }
            // only if there are enough devices to warrant extra space
            if(me.frame_.getContentPane().getComponentCount() > 3) {
              // Setting a huge size before pack is meant to let the layout spread the components
              // over more width when there are more than three devices.
              me.frame_.setSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
            }
            me.frame_.pack();
            if(!me.alwaysHide_) {
              me.frame_.setVisible(true);
            }
            Rectangle screenBounds = UIServices.getScreenBounds();
            //Resize frame for smaller screens in order to see buttons
            if (screenBounds.width < me.frame_.getWidth()) {
              // Narrows the frame to 80% of the screen width and makes it 2.2 times taller, so the
              // wrapped FlowLayout rows stay visible.
              me.frame_.setSize((int) (screenBounds.width * .80), (int) (me.frame_.getHeight() * 2.2));
            }
          } else if(logger_.isDebugEnabled()) {
            logger_.debug("not showing");
          }
        }
      });
    }
  }

  /**
   * Constructor
   */
  private JposServiceFrame() {
    initFrame();
    // Read after initFrame, which neither shows the frame nor reads this field, so the order has
    // no effect.
    alwaysHide_ = Boolean.getBoolean("dtv.hardware.SwingFrame.disable");
  }

  /**
   * Adds a JPOS JComponent to the common window.
   * 
   * @param argComponent
   */
  public void addComponent(final Component argComponent) {
    hasComponents_ = true;
    UIServices.invoke(new Runnable() {
      @Override
      public void run() {
        initFrame();
        logger_.debug("adding " + argComponent);
        // A visible frame has to be hidden and laid out again, so the new component is included in
        // its packed size. A hidden frame just gets the component added and is sized later by
        // makeVisible.
        if(frame_.isVisible()) {
          frame_.setVisible(false);
          // current components
          List<Component> components = new ArrayList<Component>(Arrays.asList(frame_.getContentPane().getComponents()));
          components.add(argComponent);
          frame_.getContentPane().removeAll();
          Rectangle screenBounds = UIServices.getScreenBounds();
          frame_.setMaximumSize(new Dimension(screenBounds.width, screenBounds.height));
          frame_.getContentPane().setLayout(new FlowLayout());
          for(Component component: components) {
            frame_.getContentPane().add(component);
          }
          frame_.pack();
          // Halves the width and doubles the height until the frame fits the screen, for example a
          // width of 3000 on a 1280-wide screen goes to 1500 and then 750. With a screen width of
          // 0 or less this never ends.
          while(frame_.getWidth() > screenBounds.width) {
            frame_.setSize(frame_.getWidth() / 2, frame_.getHeight() * 2);
          }
          if(!alwaysHide_) {
            frame_.setVisible(true);
          }
        } else {
          frame_.getContentPane().add(argComponent);
        }
      }
    });
  }

  /**
   * Adds the specified window listener to this window to receive
   * window events.
   * 
   * @param l the window listener
   * @see java.awt.Window#addWindowListener(WindowListener)
   */
  public void addWindowListener(final WindowListener l) {
    UIServices.invoke(new Runnable() {
      @Override
      public void run() {
        initFrame();
        frame_.addWindowListener(l);        
      }
    });
  }

  /**
   * Gets the parent component to pass to dialogs
   * 
   * @return the parent component to pass to dialogs
   */
  public Component getDialogParent() {
    // May return null after the last component has been removed and before initFrame runs again.
    return frame_;
  }

  public boolean isVisible() {
    JFrame frame = frame_;
    return (frame != null) && frame.isVisible();
  }

  /**
   * Removes a JPOS JComponent from the common window
   * 
   * @param argComponent
   */
  public void removeComponent(final Component argComponent) {
    UIServices.invoke(new Runnable() {
      @Override
      public void run() {
        initFrame();
        logger_.debug("removing " + argComponent);
        frame_.getContentPane().remove(argComponent);
        if(frame_.getContentPane().getComponentCount() == 0) {
          frame_.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
          frame_.setVisible(false);
          // Dropping the frame makes the next initFrame build a fresh one. Listeners added earlier
          // through addWindowListener are not carried over to it.
          frame_ = null;
        }
      }
    });
  }

  /**
   * Removes the specified window listener so it no longer receives
   * window events from this window.
   * 
   * @param l the window listener
   * @see java.awt.Window#removeWindowListener(WindowListener)
   */
  public void removeWindowListener(final WindowListener l) {
    UIServices.invoke(new Runnable() {
      @Override
      public void run() {
        initFrame();
        frame_.removeWindowListener(l);        
      }
    });
  }

  /**
   * Sets the image to be displayed as the icon for this frame.
   * 
   * @param argImage
   */
  public void setIconImage(Image argImage) {
    // Runs on the calling thread, unlike the other mutators, which go through UIServices.invoke.
    initFrame();
    frame_.setIconImage(argImage);
  }

  /**
   * Sets the title of the Frame to be displayed
   * 
   * @param argTitle
   */
  public void setTitle(String argTitle) {
    initFrame();
    frame_.setTitle(argTitle);
  }

  void initFrame() {
    if(frame_ == null) {
      frame_ = new JFrame("Hardware");
      frame_.getContentPane().setLayout(new FlowLayout());
      frame_.addWindowListener(new WindowAdapter() {

        @Override
        public void windowClosing(WindowEvent event) {
          Point p = event.getWindow().getLocationOnScreen();
          Dimension d = event.getWindow().getSize();          
          // Printed in the same "x,y,width,height" format that setPosition reads from the system
          // property of the same name, so the output can be passed back to restore the window.
          System.out.println("dtv.hardware.service.JposServiceFrame.location="+p.x+","+p.y+","+d.width+","+d.height);
        }

      });
      setPosition();
    }
  }

  void setPosition() {
    String framePosition = System.getProperty("dtv.hardware.service.JposServiceFrame.location");
    Rectangle rect = null;
    if(null!=framePosition) {
      try {
        String[] parts = StringUtils.split(framePosition, ',');
        // Expects four comma-separated integers. Any parse or index error is logged at debug
        // level, and the default size and location are kept.
        rect = new Rectangle(Integer.parseInt(parts[0]),Integer.parseInt(parts[1]),Integer.parseInt(parts[2]),Integer.parseInt(parts[3]));               
      } catch(Throwable e) {
        logger_.debug("CAUGHT EXCEPTION", e);
      }
      if(rect != null) {
        frame_.setSize(rect.getSize());
        frame_.setLocation((int)rect.getX(), (int)rect.getY());      
      }
    }
  }
}
