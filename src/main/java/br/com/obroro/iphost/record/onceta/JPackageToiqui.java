/*
 * Parses one text datagram of the form #TOIQUI#ip|mac|identification|site into fields. For
 * identifications that contain ChipwayIP it also splits out the device, version and serial.
 * Identity depends on the MAC address alone, so sets of these packets keep one entry per device.
 * Every field starts as an empty string, so malformed input leaves blanks and false flags rather
 * than nulls.
 */
package br.com.obroro.iphost.record.onceta;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

public class JPackageToiqui {

    /**
     * String received class
     * @param receivedMessage - The raw String received by the socket
     */
    public JPackageToiqui(String receivedMessage) {
        // The flag is true for any message with the prefix, even when the fields that follow are
        // too few to parse.
        toiquiPackage = receivedMessage.startsWith("#TOIQUI#");
        if (toiquiPackage) {
            // Skips the eight-character prefix and splits on the pipe. split drops trailing empty
            // fields, so a message ending in an empty site yields three fields and is rejected
            // below.
            String[] toiquiFields = receivedMessage.substring(8).split("\\|");
            if (toiquiFields.length < 4) {
                // Returning here leaves every field blank and both flags false, so the receiver
                // ignores the message.
                return;
            }
            ipAddress = toiquiFields[0];
            macAddress = toiquiFields[1];
            identification = toiquiFields[2];
            site = toiquiFields[3];
            
            // Both checks are substring tests, so a single identification can set both flags.
            chipwayIpPackage = identification.contains("ChipwayIP");
            converteIpPackage = identification.contains("ConverteIP");
            
            if(chipwayIpPackage){
                // For ChipwayIP:v1:sn the device is ChipwayIP, the version is v1 and the serial is
                // sn; any further colon parts are ignored.
                String[] identificationFields = identification.split(":");
                if (identificationFields.length < 3) {
                    // With too few parts the flag is cleared, so a half-parsed chipway packet is
                    // not treated as one.
                    chipwayIpPackage = false;
                    return;
                }
                device = identificationFields[0];
                version = identificationFields[1];
                serialNumber = identificationFields[2];
            }
        }
        
    }

    /**
     * To string method
     * @return the string representation toiqui fields
     */
    @Override
    public String toString() {
        return "PackageToiqui:\n"
            + "    IP: " + this.ipAddress + "\n"
            + "   MAC: " + this.macAddress + "\n"
            + "    ID: " + this.identification + "\n"
            + "Device: " + this.device + "\n"
            + "Serial: " + this.serialNumber + "\n"
            + "Versão: " + this.version + "\n"
            + "  Site: " + this.site +"\n";
    }

    public boolean isChipwayPackage() {
        return this.chipwayIpPackage;
    }

    public boolean isConvertePackage() {
        return this.converteIpPackage;
    }

    /**
     * Check if is toqui package packet
     * @return true if the String have the TOIQUI token
     */
    @JsonIgnore
    public boolean isToiquiPackage() {
        return toiquiPackage;
    }

    /**
     * Get the IP address
     * @return the IP address received
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Get the MAC address
     * @return the MAC address received
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Get the IPHost device identification
     * @return the device identification
     */
    public String getDevice() {
        return device;
    }

    public String getVersion() {
        return this.version;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public String getSite() {
        return this.site;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Only the MAC feeds the hash, which matches equals.
        hash = 97 * hash + Objects.hashCode(this.macAddress);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final JPackageToiqui other = (JPackageToiqui) obj;
        // Two packets from the same MAC are equal even when their IP, site or version differ.
        if (!Objects.equals(this.macAddress, other.macAddress)) {
            return false;
        }
        return true;
    }

    private String ipAddress = "";
    private String macAddress = "";
    private String identification = "";
    private String device = "";
    private String version = "";
    private String serialNumber = "";
    private String site = "";
    private boolean toiquiPackage;
    
    private boolean chipwayIpPackage = false;
    private boolean converteIpPackage = false;
}
