// Stands in for CameraX's DynamicRange: the dynamic ranges a camera can record in.
package video;

public enum DynamicRange {
    SDR,
    HLG_10_BIT,
    HDR10_10_BIT,
    HDR10_PLUS_10_BIT,
    DOLBY_VISION_10_BIT,
    DOLBY_VISION_8_BIT
}
