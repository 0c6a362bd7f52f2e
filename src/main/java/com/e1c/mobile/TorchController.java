package com.e1c.mobile;

/**
 * A torch (the camera's flash kept on) that the engine switches.
 */
public interface TorchController {
    boolean hasFlash();

    void setTorch(boolean on);
}
