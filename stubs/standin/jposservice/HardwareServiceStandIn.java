package standin.jposservice;

import dtv.hardware.jposservice.protocol.IControl;
import dtv.hardware.jposservice.protocol.IMessage;
import dtv.hardware.jposservice.protocol.Message;
import dtv.hardware.jposservice.protocol.MessageBuilder;
import dtv.hardware.jposservice.protocol.MessageDecoder;
import dtv.hardware.jposservice.protocol.MessageEncoder;
import dtv.hardware.service.JposServiceFrame;
import dtv.util.Base64;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.websocket.EncodeException;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import jpos.loader.JposServiceLoader;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;

/**
 * STAND-IN for the remote hardware service that the JavaPOS proxy services (dtv.hardware.jposservice) talk to:
 * a websocket server on localhost at ws://localhost:port/hardware speaking their JSON messages. CONTROL Start
 * opens the local JavaPOS device of the logical name in Device (the control jpos.&lt;category of its jpos.xml
 * entry&gt;, so the project's own services through the JavaPOS loader); Stop closes it. Any other request
 * calls the device's method named by Command (first letter lowered; SetEnabled and GetServiceVersion are
 * setDeviceEnabled and getDeviceServiceVersion) with the arguments Data, Data2, ... read as the parameter types
 * ask (text for String and primitives, else Base64 of the serialized object) and answers with the result in
 * Data and array arguments back in their slots, or with the JposException. The device's events go to the
 * connection that started it as messages under the device name. Run on its own: main(port), default 8123.
 */
@ServerEndpoint(value = "/hardware", encoders = MessageEncoder.class, decoders = MessageDecoder.class)
public class HardwareServiceStandIn {
    private static final Logger LOG = LogManager.getLogger(HardwareServiceStandIn.class);
    private static final Map<String, String> METHODS =
            Map.of("SetEnabled", "setDeviceEnabled", "GetServiceVersion", "getDeviceServiceVersion");
    private static final List<Class<?>> LISTENERS = List.of(DataListener.class, DirectIOListener.class,
            ErrorListener.class, OutputCompleteListener.class, StatusUpdateListener.class);

    private final Map<String, BaseControl> devices_ = new ConcurrentHashMap<>();
    private final ExecutorService requests_ = Executors.newCachedThreadPool();
    private Session session_;

    /** Starts the service on localhost:argPort; the returned server's stop() ends it. */
    public static Server start(int argPort) throws Exception {
        Server server = new Server(new InetSocketAddress("localhost", argPort));
        ServletContextHandler context = new ServletContextHandler();
        // the context class loader of the websocket threads, through which the devices find their providers (sound)
        context.setClassLoader(HardwareServiceStandIn.class.getClassLoader());
        server.setHandler(context);
        WebSocketServerContainerInitializer.configure(context,
                (servletContext, container) -> container.addEndpoint(HardwareServiceStandIn.class));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        Server server = start((args.length > 0) ? Integer.parseInt(args[0]) : 8123);
        System.out.println("Hardware service on " + server.getURI().getPort());
        server.join();
    }

    @OnOpen
    public void onOpen(Session argSession) {
        session_ = argSession;
        argSession.setMaxTextMessageBufferSize(IMessage.MAX_MESSAGE_SIZE);
    }

    @OnMessage
    public void onMessage(Message argRequest) {
        // a message with a RequestId answers one of ours (an event nobody listened to): nothing to do
        if (argRequest.getRequestId() == null) {
            // a request may wait for the device (WaitForDrawerClose), so each runs on its own thread
            requests_.submit(() -> send(answer(argRequest)));
        }
    }

    @OnClose
    public void onClose() {
        for (String device : devices_.keySet()) {
            try {
                stop(device);
            } catch (JposException ex) {
                LOG.warn("Closing " + device + " failed", ex);
            }
        }
        requests_.shutdown();
    }

    private Message answer(Message argRequest) {
        try {
            if (!IControl.SUBJECT.equals(argRequest.getSubject())) {
                return call(argRequest);
            }
            String device = argRequest.getString(IControl.KEY_DEVICE);
            if (IControl.COMMAND_START.equals(argRequest.getCommand())) {
                start(device);
            } else if (IControl.COMMAND_STOP.equals(argRequest.getCommand())) {
                stop(device);
            } else {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "No control command " + argRequest.getCommand());
            }
            return MessageBuilder.createSuccessResponse(argRequest);
        } catch (InvocationTargetException ex) {
            return MessageBuilder.createErrorResponse(argRequest, ex.getCause());
        } catch (Exception ex) {
            return MessageBuilder.createErrorResponse(argRequest, ex);
        }
    }

    private void start(String argDevice) throws Exception {
        JposEntry entry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(argDevice);
        if (entry == null) {
            throw new JposException(JposConst.JPOS_E_NOEXIST, "The hardware service has no device " + argDevice);
        }
        BaseControl control = (BaseControl) Class.forName("jpos." + entry.getPropertyValue("deviceCategory"))
                .getConstructor().newInstance();
        Events events = new Events(argDevice);
        for (Class<?> listener : LISTENERS) {
            control.getClass().getMethod("add" + listener.getSimpleName(), listener).invoke(control, events);
        }
        control.open(argDevice);
        devices_.put(argDevice, control);
    }

    private void stop(String argDevice) throws JposException {
        BaseControl control = devices_.remove(argDevice);
        if (control != null) {
            control.close();
        }
    }

    private Message call(Message argRequest) throws Exception {
        BaseControl control = devices_.get(argRequest.getSubject());
        if (control == null) {
            throw new JposException(JposConst.JPOS_E_CLOSED, argRequest.getSubject() + " is not started");
        }
        String command = argRequest.getCommand();
        String name = METHODS.getOrDefault(command, Character.toLowerCase(command.charAt(0)) + command.substring(1));
        Method method = Arrays.stream(control.getClass().getMethods()).filter(m -> m.getName().equals(name))
                .findFirst().orElseThrow(() -> new JposException(JposConst.JPOS_E_ILLEGAL,
                        argRequest.getSubject() + " has no " + name));
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = decode(argRequest.getString(slot(i)), types[i]);
        }
        Object result = method.invoke(control, args);
        JposServiceFrame.makeVisible(); // the panels of the Swing devices, which add them when claimed

        Message response = MessageBuilder.createSuccessResponse(argRequest);
        for (int i = 0; i < types.length; i++) {
            if (types[i].isArray() && (args[i] != null)) {
                response.set(slot(i), encode(args[i])); // filled in by the device
            }
        }
        if (method.getReturnType() != void.class) {
            response.setData(encode(result));
        }
        return response;
    }

    /** Data, Data2, Data3, ... */
    private static String slot(int argIndex) {
        return (argIndex == 0) ? IMessage.KEY_DATA : IMessage.KEY_DATA + (argIndex + 1);
    }

    private static Object decode(String argValue, Class<?> argType) throws ReflectiveOperationException {
        if (argType == String.class) {
            return argValue;
        }
        if (argType.isPrimitive()) {
            return ClassUtils.primitiveToWrapper(argType).getMethod("valueOf", String.class).invoke(null, argValue);
        }
        return (argValue == null) ? null : SerializationUtils.deserialize(Base64.base64ToByteArray(argValue));
    }

    private static String encode(Object argValue) {
        if ((argValue == null) || (argValue instanceof String) || ClassUtils.isPrimitiveWrapper(argValue.getClass())) {
            return (argValue == null) ? null : argValue.toString();
        }
        return Base64.byteArrayToBase64(SerializationUtils.serialize((Serializable) argValue));
    }

    private void send(Message argMessage) {
        try {
            // a session's basic remote sends one message at a time
            synchronized (session_) {
                session_.getBasicRemote().sendObject(argMessage);
            }
        } catch (IOException | EncodeException | IllegalStateException ex) {
            LOG.warn("Sending " + argMessage + " failed", ex);
        }
    }

    /** Sends the events of a device as messages under its name. */
    private class Events implements DataListener, DirectIOListener, ErrorListener, OutputCompleteListener,
            StatusUpdateListener {
        private final String device_;

        Events(String argDevice) {
            device_ = argDevice;
        }

        @Override
        public void dataOccurred(DataEvent argEvent) {
            send(MessageBuilder.createMessage(device_, "DataEvent", "Data", String.valueOf(argEvent.getStatus())));
        }

        @Override
        public void directIOOccurred(DirectIOEvent argEvent) {
            Message message = MessageBuilder.createMessage(device_, "DirectIOEvent",
                    "Data", String.valueOf(argEvent.getEventNumber()), "Data2", String.valueOf(argEvent.getData()));
            if (argEvent.getObject() instanceof Serializable) {
                message.setData3(encode(argEvent.getObject()));
            }
            send(message);
        }

        @Override
        public void errorOccurred(ErrorEvent argEvent) {
            send(MessageBuilder.createMessage(device_, "ErrorEvent",
                    "ErrorCode", String.valueOf(argEvent.getErrorCode()),
                    "ErrorCodeExtended", String.valueOf(argEvent.getErrorCodeExtended()),
                    "Data", String.valueOf(argEvent.getErrorLocus()), "Data2", String.valueOf(argEvent.getErrorResponse())));
        }

        @Override
        public void outputCompleteOccurred(OutputCompleteEvent argEvent) {
            send(MessageBuilder.createMessage(device_, "OutputCompleteEvent", "Data",
                    String.valueOf(argEvent.getOutputID())));
        }

        @Override
        public void statusUpdateOccurred(StatusUpdateEvent argEvent) {
            send(MessageBuilder.createMessage(device_, "StatusUpdateEvent", "Data",
                    String.valueOf(argEvent.getStatus())));
        }
    }
}
