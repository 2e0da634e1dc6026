/*
 * Routes JSON replies to a StreamListener by opcode through one switch, and passes events through
 * unchanged. The device ID selects the protocol by its prefix. For new-protocol devices, opcodes
 * 4-7 are swallowed and 10 goes to the device-information callback. Every other opcode follows the
 * same table for both protocols. The dispatcher keeps no state beyond the listener and never
 * checks the JSON.
 */
package com.xm.sdk.dispatch;

import com.xm.sdk.interfaces.av.StreamListener;

import org.json.JSONObject;

/**
 * Hands each reply to the listener method of the command that was sent, and each event that the
 * camera pushes to the event callback. Replies to commands without a callback are dropped.
 */
public class CommandDispatcher {
    /**
     * Set once and never checked, so a null listener throws NullPointerException on the first
     * dispatch.
     */
    private final StreamListener listener;

    public CommandDispatcher(StreamListener listener) {
        this.listener = listener;
    }

    /**
     * A case-sensitive prefix match on the device ID. A null ID, or a prefix in another case,
     * counts as the old protocol.
     */
    private static boolean isNewProtocol(String did) {
        return did != null && (did.startsWith("ZTZF") || did.startsWith("DDMPP") || did.startsWith("DMS"));
    }

    /**
     * Calls at most one listener method, except for opcode 360, which calls two. The JSON is
     * forwarded as given, null included.
     */
    public void dispatchResponse(String did, int cmd, JSONObject json) {
        // Reads as (4 <= cmd <= 7) or cmd == 10. Old-protocol IDs pass through this block to the
        // switch, where 10 has no case and is dropped. For example, ID "DMS01" with cmd 5 returns
        // here with no call, while ID "ABC" with cmd 5 reaches onCloseCameraMicProcResult.
        if (cmd >= 4 && cmd <= 7 || cmd == 10) {
            // The new protocol reuses 4-7 for audio and talkback, and 10 for device information.
            if (isNewProtocol(did)) {
                // Only 10 produces a callback; 4-7 return without one.
                if (cmd == 10) {
                    this.listener.onGetDeviceInformationProcResult(json);
                }
                return;
            }
        }
        // Opcodes without a case reach default and are dropped silently. Gaps include 1-3, 8-13
        // apart from 10 for new devices, 30-39, 114, 125, 316, 322, 327, 354, 355, 369, 370, 372
        // and 2001.
        switch (cmd) {
            // Cases 4-7 are reached only for old-protocol IDs, because the block above returns
            // first for new ones.
            case 4:
                this.listener.onOpenCameraMicProcResult(json);
                break;
            case 5:
                this.listener.onCloseCameraMicProcResult(json);
                break;
            case 6:
                this.listener.onOpenCameraSpeakerProcResult(json);
                break;
            case 7:
                this.listener.onCloseCameraSpeakerProcResult(json);
                break;
            // From here on, every case applies to both protocols.
            case 14:
                this.listener.onGetWiFiListInfoProcResult(json);
                break;
            case 16:
                this.listener.onSetDeviceSceneModeProcResult(json);
                break;
            case 17:
                this.listener.onSetCameraSwitchProcResult(json);
                break;
            case 21:
                this.listener.onSetCameraAlarmVolumeProcResult(json);
                break;
            case 23:
                this.listener.onOptionSDCardProcResult(json);
                break;
            case 25:
                this.listener.onSetCameraWorkModeProcResult(json);
                break;
            case 26:
                this.listener.onAddCameraProcResult(json);
                break;
            // 27 and 28 share one callback, so the call alone does not tell the listener which
            // opcode was sent.
            case 27:
            case 28:
                this.listener.onSetSpotlightProcResult(json);
                break;
            case 29:
                this.listener.onMqttCtrlProResult(json);
                break;
            // Three opcodes, 40, 1002 and 1004, share this callback; 1003 between them has its
            // own.
            case 40:
            case 1002:
            case 1004:
                this.listener.onNotifyGateWayNewVersionProcResult(json);
                break;
            case 41:
                this.listener.onSyncDeviceInfoProcResult(json);
                break;
            // 42 and 302 share the format callback.
            case 42:
            case 302:
                this.listener.onFormatSDCardProcResult(json);
                break;
            case 43:
                this.listener.onSetCameraScreenBrightnessProcResult(json);
                break;
            // A reply with opcode 100 from any device lands on the same callback as a new-protocol
            // reply with 10.
            case 100:
                this.listener.onGetDeviceInformationProcResult(json);
                break;
            case 101:
                this.listener.onGetCameraBatteryProcResult(json);
                break;
            case 102:
                this.listener.onGetSDCardInformationProcResult(json);
                break;
            case 103:
                this.listener.onGetCameraInfoProcResult(json);
                break;
            case 104:
                this.listener.onGetRecordFileCfgLenProcResult(json);
                break;
            case 105:
                this.listener.onGetMotionDetectParamProcResult(json);
                break;
            case 106:
                this.listener.onGetMotionDetectStatusProcResult(json);
                break;
            case 107:
                this.listener.onGetArmingInfoProcResult(json);
                break;
            case 108:
                this.listener.onGetArmStatusProcResult(json);
                break;
            case 109:
                this.listener.onGetMirrorModeProcResult(json);
                break;
            case 110:
                this.listener.onGetIRModeProcResult(json);
                break;
            case 111:
                this.listener.onGetPIRSwitchProcResult(json);
                break;
            case 112:
                this.listener.onGetPIRSensitivityProcResult(json);
                break;
            case 113:
                this.listener.onGetCameraLockStatusProcResult(json);
                break;
            case 115:
                this.listener.onGetUpdateStatusProcResult(json);
                break;
            case 116:
                this.listener.onSearchRecordDateListProcResult(json);
                break;
            case 117:
                this.listener.onSearchRecordFileListProcResult(json);
                break;
            case 118:
                this.listener.onStartFetchRecThumbProcResult(json);
                break;
            case 119:
                this.listener.onStopFetchRecThumbProcResult(json);
                break;
            case 120:
                this.listener.onDeleteRecFileOfStorageProcResult(json);
                break;
            case 121:
                this.listener.onGetDeviceConnectedSessionNumProcResult(json);
                break;
            case 122:
                this.listener.onGetAllTimeRecordParamProcResult(json);
                break;
            case 123:
                this.listener.onGetCameraSignalProcResult(json);
                break;
            case 124:
                this.listener.onGetCameraUSBStatusProcResult(json);
                break;
            // The 100s route mostly to get-named callbacks, but 126-128 route to set-named ones.
            case 126:
                this.listener.onSetRadarSensitivityProResult(json);
                break;
            case 127:
                this.listener.onSetWideDynaRangeResult(json);
                break;
            case 128:
                this.listener.onSetPowerFreqResult(json);
                break;
            // 200-202 map one-to-one onto the three playback callbacks.
            case 200:
                this.listener.onPlayDeviceRecordVideoProcResult(json);
                break;
            case 201:
                this.listener.onPlayRecViewCtrlProcResult(json);
                break;
            case 202:
                this.listener.onPlayRecOffsetCtrlProcResult(json);
                break;
            // In the 300s, setter and getter codes sit next to each other but in no fixed order.
            // For example, 328 is the get and 329 the set for the light switch, while 350 is the
            // set and 351 the get for corridor lights.
            case 300:
                this.listener.onSetToneLanguageProcResult(json);
                break;
            case 301:
                this.listener.onChangeDevicePasswordProcResult(json);
                break;
            case 303:
                this.listener.onSetRecFileLengthByTimeProcResult(json);
                break;
            case 304:
                this.listener.onSetMotionDetectParamProcResult(json);
                break;
            case 305:
                this.listener.onSetResolutionProcResult(json);
                break;
            case 306:
                this.listener.onSetBitRateProcResult(json);
                break;
            case 307:
                this.listener.onSetMirrorModeProcResult(json);
                break;
            case 308:
                this.listener.onSetIRModeProcResult(json);
                break;
            case 309:
                this.listener.onSetPIRSwitchProcResult(json);
                break;
            case 310:
                this.listener.onSetPIRSensitivityProcResult(json);
                break;
            case 311:
                this.listener.onSetArmingInfoProcResult(json);
                break;
            case 312:
                this.listener.onConfigWIFIProcResult(json);
                break;
            case 313:
                this.listener.onSyncDevicetimeProcResult(json);
                break;
            case 314:
                this.listener.onRebootDeviceProcResult(json);
                break;
            case 315:
                this.listener.onGetDeviceTimeProcResult(json);
                break;
            case 317:
                // These four callbacks keep opcode-style names, yet they take the JSON like every
                // other callback.
                this.listener.onxMP2P_CMD_SET_PLANRECORDINFO(json);
                break;
            case 318:
                this.listener.onxMP2P_CMD_GET_PLANRECORDINFO(json);
                break;
            case 319:
                this.listener.onSetCameraVideoMode(json);
                break;
            case 320:
                this.listener.onGetCameraVideoMode(json);
                break;
            case 321:
                this.listener.onSetVideoQualityProcResult(json);
                break;
            case 323:
                this.listener.onxMP2P_CMD_SET_VIDEOAREAPTZ(json);
                break;
            case 324:
                this.listener.onxMP2P_CMD_GET_VIDEOAREAPTZ(json);
                break;
            case 325:
                this.listener.onSetDeviceAudioVolProcResult(json);
                break;
            case 326:
                this.listener.onGetDeviceAudioVolProcResult(json);
                break;
            case 328:
                this.listener.onGetLightSwitchProcResult(json);
                break;
            case 329:
                this.listener.onSetLightSwitchProcResult(json);
                break;
            case 330:
                this.listener.onGetAlarmTimeProcResult(json);
                break;
            case 331:
                this.listener.onSetAlarmTimeProcResult(json);
                break;
            case 332:
                this.listener.onGetAudioRecCalFlagProcResult(json);
                break;
            case 333:
                this.listener.onSetAudioRecCalFlagProcResult(json);
                break;
            case 334:
                this.listener.onGetSDCardRecycleFlagProcResult(json);
                break;
            case 335:
                this.listener.onSetSDCardRecycleFlagProcResult(json);
                break;
            case 336:
                this.listener.onGetMotionDetectionLevelProcResult(json);
                break;
            case 337:
                this.listener.onSetMotionDetectionLevelProcResult(json);
                break;
            case 338:
                this.listener.onGetRecFileTimeProcResult(json);
                break;
            case 339:
                this.listener.onSetRecFileTimeProcResult(json);
                break;
            case 340:
                this.listener.onGetVideoSCATTRProcResult(json);
                break;
            case 341:
                this.listener.onSetVideoSCATTRProcResult(json);
                break;
            case 342:
                this.listener.onGetRecModeProcResult(json);
                break;
            case 343:
                this.listener.onSetRecModeProcResult(json);
                break;
            case 344:
                this.listener.onGetPlanAlarmSwitchProcResult(json);
                break;
            case 345:
                this.listener.onSetPlanAlarmSwitchProcResult(json);
                break;
            case 346:
                this.listener.onGetOSDDisplayProcResult(json);
                break;
            case 347:
                this.listener.onSetOSDDisplayProcResult(json);
                break;
            case 348:
                this.listener.onGetCorridorLightsModeProcResult(json);
                break;
            case 349:
                this.listener.onSetCorridorLightsModeProcResult(json);
                break;
            case 350:
                this.listener.onSetCorridorLightsSwitchProcResult(json);
                break;
            case 351:
                this.listener.onGetCorridorLightsSwitchProcResult(json);
                break;
            case 352:
                this.listener.onGetAlarmSoundStatusProcResult(json);
                break;
            case 353:
                this.listener.onSetAlarmSoundStatusProcResult(json);
                break;
            case 356:
                this.listener.onGetVideoFrameRateProcResult(json);
                break;
            case 357:
                this.listener.onGetPresButtonLedProcResult(json);
                break;
            case 358:
                this.listener.onSetPresButtonLedProcResult(json);
                break;
            case 359:
                this.listener.onGetCameraTamperAlarmProcResult(json);
                break;
            // 360 calls two callbacks in this order with the same JSON object; if the first
            // throws, the second is not called.
            case 360:
                this.listener.onSetCameraTamperAlarmProcResult(json);
                this.listener.onSetMagnetSensorResult(json);
                break;
            case 361:
                this.listener.onGetBaseStationToneProcResult(json);
                break;
            case 362:
                this.listener.onSetBaseStationToneProcResult(json);
                break;
            // 363 is the set and 364 the get here, while 365/366 and 367/368 each run the other
            // way.
            case 363:
                this.listener.onSetCameraAutoAnswerProcResult(json);
                break;
            case 364:
                this.listener.onGetCameraAutoAnswerProcResult(json);
                break;
            case 365:
                this.listener.onGetCameraToneProcResult(json);
                break;
            case 366:
                this.listener.onSetCameraToneProcResult(json);
                break;
            case 367:
                this.listener.onSetCameraVolumeProcResult(json);
                break;
            case 368:
                this.listener.onGetCameraVolumeProcResult(json);
                break;
            case 371:
                this.listener.onSetGravitySensorResult(json);
                break;
            case 373:
                this.listener.onSyncQuickVoiceResult(json);
                break;
            case 400:
                this.listener.onLockCameraProcResult(json);
                break;
            case 401:
                this.listener.onSetCameraBackgroundModeProcResult(json);
                break;
            case 900:
                this.listener.onManualSnapshotProcResult(json);
                break;
            case 901:
                this.listener.onManualRecordVideoProcResult(json);
                break;
            case 1000:
                this.listener.onFactoryDeviceProcResult(json);
                break;
            case 1001:
                this.listener.onClearCameraMatchInfoProcResult(json);
                break;
            case 1003:
                this.listener.onResetCameraParamWithChannelProcResult(json);
                break;
            case 1005:
                this.listener.onGatewayRegisterProcResult(json);
                break;
            // 2000 and 2002 are routed, while 2001 between them falls to default.
            case 2000:
                this.listener.onUploadDeviceLogProcResult(json);
                break;
            case 2002:
                this.listener.onDebugModeProcResult(json);
                break;
            // Unlisted opcodes end here with no callback and no error.
            default:
                break;
        }
    }

    /**
     * Every event is forwarded with its opcode, whatever the device's protocol; unlike replies,
     * events are neither filtered nor remapped.
     */
    public void dispatchEvent(int cmd, JSONObject json) {
        this.listener.onDeviceEvent(cmd, json);
    }
}
