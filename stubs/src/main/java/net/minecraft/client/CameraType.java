// Stand-in for net.minecraft.client.CameraType (Minecraft 1.20.1): the three camera views.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON(true, false),
    THIRD_PERSON_BACK(false, false),
    THIRD_PERSON_FRONT(false, true);

    private final boolean firstPerson;

    CameraType(boolean firstPerson, boolean mirrored) {
        // mirrored is ignored here, unlike vanilla.
        this.firstPerson = firstPerson;
    }

    /** isFirstPerson */
    public boolean m_90612_() {
        return firstPerson;
    }


}
