import javax.usb.UsbDevice;
import javax.usb.UsbEndpoint;
import javax.usb.UsbInterface;

/**
 * Polling thread of model 2, whose feature reports are those of model 1, so PacketAPP1's loop and
 * statics serve it as they are.
 */
class PacketAPP2 extends PacketAPP1 {
  /**
   * upsInterface is dropped; PacketAPP1 takes only the endpoint and the device.
   */
  public PacketAPP2 (UsbEndpoint endpoint,UsbDevice upsUsbDevice,UsbInterface upsInterface) {
    super (endpoint,upsUsbDevice);
  }
}
