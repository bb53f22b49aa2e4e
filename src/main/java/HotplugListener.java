/*
 * Receives USB attach and detach events and ignores both.
 */
import javax.usb.event.UsbServicesEvent;
import javax.usb.event.UsbServicesListener;

public class HotplugListener implements UsbServicesListener{
 public void usbDeviceAttached( UsbServicesEvent event ){
 }
 public void usbDeviceDetached( UsbServicesEvent event ){
 }
}
