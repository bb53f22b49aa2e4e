/*
 * Searches the USB device tree from the root hub for the first device with a known vendor and
 * product ID and starts monitoring threads for it. listDevices sets the static model and UPSBO
 * fields and records a value in upstype.bak for models 1 and 2. The constructor reads those fields
 * and claims interface 0 of the device. It then starts a model-specific packet thread and a
 * ConnectionAPP thread for each IN endpoint. If nothing with the vendor ID is seen, it records an
 * exit event and ends the process.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import javax.usb.UsbConst;
import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbEndpoint;
import javax.usb.UsbException;
import javax.usb.UsbHostManager;
import javax.usb.UsbHub;
import javax.usb.UsbInterface;
import javax.usb.UsbInterfacePolicy;
import javax.usb.UsbServices;

public class USBEndpoint
{
	public static final int VENDOR_ID = 0x0d9f;
	public static final int PRODUCT_ID1 = 0x00a2;
	public static final int PRODUCT_ID2 = 0x00a3;
	public static final int PRODUCT_ID3 = 0x00a4;
	public static final int PRODUCT_ID4 = 0x00a6;
	public static final int PRODUCT_ID6 = 0x00a7;
	public static final int PRODUCT_ID5 = 0x0004;
	
	/**
	 * Overwritten with the product ID of every device scanned, so after a failed search it holds
	 * the last device seen, not a match.
	 */
	public static int productCode = 0x0000;
	/**
	 * Set as soon as any device has the vendor ID, even one whose product is unrecognised; the
	 * constructor uses it to decide whether to exit.
	 */
	public static boolean UPSBO = false;
	public UsbInterface theInterface = null;
	
	/**
	 * Stays 0 until a match; 1, 2 or 3 then selects the packet thread class in the constructor.
	 */
	public static int model = 0;

	public static File f = null;
	
	public USBEndpoint() throws UsbException, InterruptedException, IOException
	{
		UsbDevice device = findUPS();
		// A null result with UPSBO true (vendor matched, product unknown) returns normally without
		// claiming an interface or starting threads.
		if (device == null)
		{
			if (UPSBO != true)
			{
				System.err.println("UPSMON : There is no any PCM's USBDevice attached!");
				System.err.println("UPSMON : Exit");
				
				new EventRecord("UPSMON_Exit");
				
				System.exit(0);
			}
		}
		else 
		{
			// Only interface 0 of the active configuration is used, and the policy's true result
			// forces the claim.
			theInterface = device.getActiveUsbConfiguration().getUsbInterface((byte)0x00);
			theInterface.claim(new UsbInterfacePolicy()
								{
									public boolean forceClaim(UsbInterface theIntf)
									{
										return true;
									}
								});
			
			UsbEndpoint theEndpoint = null;
			
			List endps = theInterface.getUsbEndpoints();
			Iterator endpI = endps.iterator();
			// OUT endpoints are skipped, and each IN endpoint starts its own pair of threads.
			// model is always 1 to 3 here, because listDevices returns a device only after setting
			// it.
			while(endpI.hasNext())
			{
				theEndpoint = (UsbEndpoint)endpI.next();
				if (theEndpoint.getDirection() == UsbConst.ENDPOINT_DIRECTION_OUT)
				{
					continue;
				}
				else if (model == 1)
				{	
					UPSBO = true;
					Thread appA = new PacketAPP1(theEndpoint, device);
					Thread appB = new ConnectionAPP();
					appA.start();
					appB.start();
				}
				else if(model == 2)
				{
					UPSBO = true;
					Thread appA = new PacketAPP2(theEndpoint, device, theInterface);
					Thread appB = new ConnectionAPP();
					appA.start();
					appB.start();						
				}
				else if(model == 3)
				{
					UPSBO = true;
					Thread appA = new PacketAPP3(theEndpoint, device, theInterface);
					Thread appB = new ConnectionAPP();
					appA.start();
					appB.start();
				}
			}
		}
	}

    private static UsbDevice findUPS() throws UsbException, InterruptedException, IOException
    {
		UsbServices services = UsbHostManager.getUsbServices();
        UsbHub rootHub = services.getRootUsbHub();
        // The hotplug listener is registered before the scan, so it stays attached whether or not
        // a device is found.
        services.addUsbServicesListener(new HotplugListener());
        return listDevices(rootHub);
    }

    /**
     * Searches depth-first, recursing into any hub without the vendor ID, and returns the first
     * recognised device or null.
     */
    public static UsbDevice listDevices(UsbHub hub) throws UnsupportedEncodingException, UsbException
    {
        Iterator devices = hub.getAttachedUsbDevices().iterator();
        while (devices.hasNext())
        {
            UsbDevice device = (UsbDevice)devices.next();
            UsbDeviceDescriptor desc = device.getUsbDeviceDescriptor();
            short vendorID = desc.idVendor();
            productCode = desc.idProduct();
            
			if (vendorID == VENDOR_ID)
			{
				UPSBO = true;
				
				if (productCode == PRODUCT_ID1 ||
					productCode == PRODUCT_ID3 ||
					productCode == PRODUCT_ID4 ||
					productCode == PRODUCT_ID6 )
				{
					model = 1;

					try
					{
						String filename = "EXT" + System.getProperty("file.separator") + "JSystem" + 
							  			  System.getProperty("file.separator") + "upstype.bak" ;
				
						// Model 1 stores 1200 and model 2 stores 2400 in upstype.bak, replacing
						// earlier content; a write failure is only reported and the device is
						// still returned.
						String content = "1200" ;
				
						try (FileWriter fw = new FileWriter(filename, false))
						{
							fw.write(content);
							fw.flush();
						}
					}
					catch (IOException ioe2)
					{
						System.err.println("Exception : class USBEndpoint : listDevices() : e2 : " + ioe2);
					}
					
					return device;
				}
				else if (productCode == PRODUCT_ID2)
				{
					model = 2;
					
					try
					{
						String filename = "EXT" + System.getProperty("file.separator") + "JSystem" + 
							  			  System.getProperty("file.separator") + "upstype.bak" ;
				
						String content = "2400" ;				
				
						try (FileWriter fw = new FileWriter(filename, false))
						{
							fw.write(content);
							fw.flush();
						}
					}
					catch (IOException ioe1)
					{
						System.err.println("Exception : class USBEndpoint : listDevices() : e1 : " + ioe1);
					}
					
					return device;
				}
				else if(productCode == PRODUCT_ID5 )
				{ 
					// Model 3 writes nothing, so upstype.bak keeps whatever was there before.
					model = 3;
					return device;
				}
				else
				{
					// A device with the vendor ID but an unknown product is skipped, and because
					// the vendor check comes first it is never searched as a hub.
					continue;
				}
			}
			else if (device.isUsbHub())
			{
				UsbDevice tmp = listDevices((UsbHub)device);
				if (tmp != null)
				{
					return tmp;
				}
			}
        }
        
        return null;
    }
}
