package com.vivo.unionsdk.open;

/**
 * Stand-in for the vendor SDK's exit callback: what the exit dialog's two buttons call.
 */
public interface VivoExitCallback
{
    void onExitCancel();

    void onExitConfirm();
}
