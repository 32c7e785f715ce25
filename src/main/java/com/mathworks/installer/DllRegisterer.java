/*
 * Registers and unregisters OCX controls under an install path, including 32-bit ones on 64-bit.
 */
package com.mathworks.installer;

public interface DllRegisterer {
   boolean registerOcxs(String destinationPath);
   boolean register32bitOcxsOn64(String destinationPath);
   void unRegisterOcxs(String destinationPath);
   void unRegister32bitOcxsOn64(String destinationPath);
}
