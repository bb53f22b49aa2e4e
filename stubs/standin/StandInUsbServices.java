/*
 * Stand-in UPS: a javax.usb services class that plays one UPS when none is plugged in. It is not a
 * USB stack and not the device; it lets the daemon's own code run. Its state is the
 * java.util.Properties file named by the system property ups.standin, read afresh at each
 * transfer: "product" is the hex product id; for models 1 and 2 a key per feature report id in two
 * hex digits holds the bytes after the id, decimal and space-separated; for model 3 "Q1" holds the
 * line answered to the Q1 command. While the file is missing no device is listed and every
 * transfer throws, as with an unplugged UPS. Only the members the project calls do work.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.usb.UsbConfiguration;
import javax.usb.UsbConst;
import javax.usb.UsbControlIrp;
import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbEndpoint;
import javax.usb.UsbException;
import javax.usb.UsbHub;
import javax.usb.UsbInterface;
import javax.usb.UsbInterfaceDescriptor;
import javax.usb.UsbPipe;
import javax.usb.UsbServices;
import javax.usb.event.UsbServicesListener;
import javax.usb.util.DefaultUsbControlIrp;

public class StandInUsbServices implements UsbServices, InvocationHandler {
  /** Bytes queued for the IN pipe, the answer to the last Q1 command. */
  private static final LinkedList<Byte> answer = new LinkedList<Byte>();
  /** Which javax.usb object a proxy of this handler plays: "hub", "device", "pipe", ... */
  private final String part;

  public StandInUsbServices() {
    this("services");
  }

  private StandInUsbServices(String part) {
    this.part = part;
  }

  public UsbHub getRootUsbHub() {
    return (UsbHub) make("hub", UsbHub.class);
  }

  /**
   * Listeners are dropped, so none ever hears of a device arriving or leaving, unlike a javax.usb
   * implementation.
   */
  public void addUsbServicesListener(UsbServicesListener listener) { }

  public void removeUsbServicesListener(UsbServicesListener listener) { }

  public String getApiVersion() {
    return "1.0.2";
  }

  public String getImpVersion() {
    return "stand-in";
  }

  public String getImpDescription() {
    return "Stand-in UPS";
  }

  private static Object make(String part, Class<?> type) {
    return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new StandInUsbServices(part));
  }

  private static File file() {
    return new File(System.getProperty("ups.standin", "ups.properties"));
  }

  private static Properties state() throws UsbException {
    Properties ups = new Properties();
    try (FileInputStream in = new FileInputStream(file())) {
      ups.load(in);
    }
    catch (IOException e) {
      throw new UsbException("UPS stand-in: no device: " + e.getMessage());
    }
    return ups;
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    switch (part + "." + method.getName()) {
      case "hub.getAttachedUsbDevices":
        List<Object> devices = new ArrayList<Object>();
        if (file().exists())
          devices.add(make("device", UsbDevice.class));
        return devices;
      case "hub.isUsbHub":
      case "hub.isRootUsbHub":
        return true;
      case "device.isUsbHub":
        return false;
      case "device.getUsbDeviceDescriptor":
        return make("descriptor", UsbDeviceDescriptor.class);
      case "descriptor.idVendor":
        return (short) 0x0d9f;
      case "descriptor.idProduct":
        return (short) Integer.parseInt(state().getProperty("product").trim(), 16);
      case "device.getActiveUsbConfiguration":
        return make("configuration", UsbConfiguration.class);
      case "configuration.getUsbInterface":
        return make("interface", UsbInterface.class);
      case "interface.getUsbInterfaceDescriptor":
        return make("interfaceDescriptor", UsbInterfaceDescriptor.class);
      case "interfaceDescriptor.bInterfaceNumber":
        return (byte) 0;
      case "interface.getUsbEndpoints":
        List<Object> endpoints = new ArrayList<Object>();
        endpoints.add(make("endpoint", UsbEndpoint.class));
        return endpoints;
      case "endpoint.getDirection":
        return UsbConst.ENDPOINT_DIRECTION_IN;
      case "endpoint.getUsbPipe":
        return make("pipe", UsbPipe.class);
      case "pipe.createUsbControlIrp":
        return new DefaultUsbControlIrp((Byte) args[0], (Byte) args[1], (Short) args[2], (Short) args[3]);
      case "interface.claim":
      case "pipe.open":
      case "pipe.close":
        return null;
      case "device.syncSubmit":
        control((UsbControlIrp) args[0]);
        return null;
      case "pipe.syncSubmit":
        return read((byte[]) args[0]);
      default:
        // Any member not listed throws here, where a real implementation would answer it.
        throw new UnsupportedOperationException("UPS stand-in: " + part + "." + method.getName());
    }
  }

  /** GET_REPORT answers from the report's key; SET_REPORT prints the command, or queues Q1's answer. */
  private static void control(UsbControlIrp irp) throws UsbException {
    Properties ups = state();
    byte[] data = irp.getData();
    int report = irp.wValue() & 0xff;
    if ((irp.bmRequestType() & 0xff) == 0xa1 && irp.bRequest() == 0x01) {
      String[] bytes = ups.getProperty(String.format("%02x", report), "").trim().split("\\s+");
      data[irp.getOffset()] = (byte) report;
      for (int i = 1; i < irp.getLength(); i++)
        data[irp.getOffset() + i] = (byte) (i <= bytes.length && bytes[i - 1].length() > 0 ? Integer.parseInt(bytes[i - 1]) : 0);
    }
    else if (irp.bmRequestType() == 0x21 && irp.bRequest() == 0x09) {
      StringBuilder hex = new StringBuilder();
      StringBuilder command = new StringBuilder();
      for (int i = 0; i < irp.getLength(); i++)
        hex.append(String.format(" %02x", data[irp.getOffset() + i]));
      for (int i = 0; i < irp.getLength() && data[irp.getOffset() + i] != '\r'; i++)
        command.append((char) data[irp.getOffset() + i]);
      if ((irp.wValue() & 0xffff) != 0x0200)
        System.out.println("UPS stand-in: SET_REPORT " + String.format("0x%04x", irp.wValue()) + hex);
      else if (command.toString().equals("Q1")) {
        synchronized (answer) {
          answer.clear();
          for (byte b : (ups.getProperty("Q1", "") + "\r").getBytes())
            answer.add(b);
        }
      }
      else
        System.out.println("UPS stand-in: SET_REPORT 0x0200" + hex + " " + command);
    }
    irp.complete();
  }

  /** The IN pipe hands out the next bytes of the queued answer. */
  private static int read(byte[] buffer) throws UsbException {
    state();
    synchronized (answer) {
      int n = 0;
      // An empty queue returns 0 bytes at once, where a real IN pipe's syncSubmit waits for data.
      while (n < buffer.length && !answer.isEmpty())
        buffer[n++] = answer.removeFirst();
      return n;
    }
  }
}
